package com.lordenix.android.widgets.circualreveal.widget;

// SKELETON: to be written from its callers
public class RevealFrameLayout {
}
