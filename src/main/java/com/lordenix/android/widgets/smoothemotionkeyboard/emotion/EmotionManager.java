package com.lordenix.android.widgets.smoothemotionkeyboard.emotion;

// SKELETON: to be written from its callers
public class EmotionManager {
}
