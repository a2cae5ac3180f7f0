package com.lordenix.android.widgets.gpu;

// SKELETON: to be written from its callers
public class FilterAdjuster {
}
