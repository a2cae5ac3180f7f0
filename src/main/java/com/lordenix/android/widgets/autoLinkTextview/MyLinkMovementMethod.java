package com.lordenix.android.widgets.autoLinkTextview;

// SKELETON: to be written from its callers
public class MyLinkMovementMethod {
}
