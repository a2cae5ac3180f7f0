package com.lordenix.mediachooser;

// SKELETON: to be written from its callers
public class MediaChooser {
}
