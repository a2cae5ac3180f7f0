package com.lordenix.android.utils;

// SKELETON: to be written from its callers
public class MathUtils {
}
