package com.lordenix.android.tool.recorder.utils;

// SKELETON: to be written from its callers
public class Utils {
}
