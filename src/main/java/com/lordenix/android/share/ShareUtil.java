package com.lordenix.android.share;

// SKELETON: to be written from its callers
public class ShareUtil {
}
