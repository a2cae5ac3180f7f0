package com.lordenix.android.models;

/**
 * Reply of /theme/{id}/barrage and /theme/{id}/barrage/list.
 */
public class QueryBarrages {
}
