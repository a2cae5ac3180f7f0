package com.lordenix.android.widgets.viewpagerindicator;

// SKELETON: to be written from its callers
public class CirclePageIndicator {
}
