package com.lordenix.android.widgets.scroll;

// SKELETON: to be written from its callers
public class ParallaxScrollView {
}
