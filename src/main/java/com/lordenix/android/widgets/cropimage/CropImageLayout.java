package com.lordenix.android.widgets.cropimage;

// SKELETON: to be written from its callers
public class CropImageLayout {
}
