package com.lordenix.face;

// SKELETON: to be written from its callers
public class FaceConversionUtil {
}
