package com.lordenix.android.models;

/**
 * Reply of /theme/{id}.
 */
public class QueryTheme {
}
