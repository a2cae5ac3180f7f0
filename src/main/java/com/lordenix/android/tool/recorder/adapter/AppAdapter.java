package com.lordenix.android.tool.recorder.adapter;

// SKELETON: to be written from its callers
public class AppAdapter {
}
