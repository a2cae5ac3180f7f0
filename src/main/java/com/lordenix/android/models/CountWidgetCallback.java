package com.lordenix.android.models;

/**
 * Reply of /widget/count.
 */
public class CountWidgetCallback {
}
