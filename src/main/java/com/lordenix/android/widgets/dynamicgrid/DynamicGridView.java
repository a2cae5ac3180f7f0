package com.lordenix.android.widgets.dynamicgrid;

// SKELETON: to be written from its callers
public class DynamicGridView {
}
