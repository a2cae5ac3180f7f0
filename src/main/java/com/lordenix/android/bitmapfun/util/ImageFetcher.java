package com.lordenix.android.bitmapfun.util;

// SKELETON: to be written from its callers
public class ImageFetcher {
}
