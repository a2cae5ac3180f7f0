package com.lordenix.imagecache;

// SKELETON: to be written from its callers
public class MovieRecorderView {
}
