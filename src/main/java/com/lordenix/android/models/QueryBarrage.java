package com.lordenix.android.models;

/**
 * Reply of POST /theme/{id}/barrage.
 */
public class QueryBarrage {
}
