package com.lordenix.android.widgets.smoothemotionkeyboard.emotion.view;

// SKELETON: to be written from its callers
public class EmotionEditText {
}
