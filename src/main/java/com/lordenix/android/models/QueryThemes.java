package com.lordenix.android.models;

/**
 * Reply of /theme/list.
 */
public class QueryThemes {
}
