package com.lordenix.android.widgets.circualreveal.animation;

// SKELETON: to be written from its callers
public class SupportAnimator {
}
