package com.lordenix.android.tool.recorder.fragment;

// SKELETON: to be written from its callers
public class RecordHomeFragment {
}
