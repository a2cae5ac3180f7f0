package com.lordenix.android.widgets;

// SKELETON: to be written from its callers
public class CustomDialog {
}
