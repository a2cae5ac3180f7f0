package com.lordenix.android.widgets.rollviewpager;

// SKELETON: to be written from its callers
public class RollPagerView {
}
