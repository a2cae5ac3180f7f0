package com.lordenix.android.models;

/**
 * Reply of /widget/shareCallback.
 */
public class ShareWidgetCallback {
}
