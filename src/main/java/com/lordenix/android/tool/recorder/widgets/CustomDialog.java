package com.lordenix.android.tool.recorder.widgets;

// SKELETON: to be written from its callers
public class CustomDialog {
}
