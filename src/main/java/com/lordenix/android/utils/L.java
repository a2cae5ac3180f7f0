/*
 * Thin wrappers over android.util.Log at debug, info and error levels; the one-argument forms log
 * under the fixed tag, the two-argument forms under the caller's tag.
 */
package com.lordenix.android.utils;

import android.util.Log;

/**
 * The app's logging, under one tag unless a tag is given.
 */
public class L {

    private static final String TAG = "lordenix";

    public static void d(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
