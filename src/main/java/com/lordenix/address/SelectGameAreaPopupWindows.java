package com.lordenix.address;

// SKELETON: to be written from its callers
public class SelectGameAreaPopupWindows {
}
