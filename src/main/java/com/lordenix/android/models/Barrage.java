package com.lordenix.android.models;

/**
 * Body of POST /theme/{id}/barrage.
 */
public class Barrage {
}
