package com.lordenix.activity.dynamic;

// SKELETON: to be written from its callers
public class ShowPicActivity {
}
