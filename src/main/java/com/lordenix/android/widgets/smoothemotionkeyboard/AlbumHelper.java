package com.lordenix.android.widgets.smoothemotionkeyboard;

// SKELETON: to be written from its callers
public class AlbumHelper {
}
