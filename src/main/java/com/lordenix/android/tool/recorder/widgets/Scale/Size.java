package com.lordenix.android.tool.recorder.widgets.Scale;

// SKELETON: to be written from its callers
public class Size {
}
