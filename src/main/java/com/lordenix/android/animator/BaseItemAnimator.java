package com.lordenix.android.animator;

// SKELETON: to be written from its callers
public class BaseItemAnimator {
}
