package com.lordenix.android.tool.recorder.models;

// SKELETON: to be written from its callers
public class ImageBucket {
}
