package com.lordenix.android.widgets.filters;

// SKELETON: to be written from its callers
public class IFNormalFilter {
}
