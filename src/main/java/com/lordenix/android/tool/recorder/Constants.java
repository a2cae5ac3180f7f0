package com.lordenix.android.tool.recorder;

// SKELETON: to be written from its callers
public class Constants {
}
