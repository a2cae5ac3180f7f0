package com.lordenix.android.widgets.observableScrollView;

// SKELETON: to be written from its callers
public class ScrollUtils {
}
