package com.lordenix.android.widgets.circualreveal;

// SKELETON: to be written from its callers
public class CardViewPlus {
}
