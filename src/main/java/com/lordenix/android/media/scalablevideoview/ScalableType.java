package com.lordenix.android.media.scalablevideoview;

// SKELETON: to be written from its callers
public enum ScalableType {
}
