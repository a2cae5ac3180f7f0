package com.lordenix.android.activities.fragments;

// SKELETON: to be written from its callers
public class GuideNormalFragment {
}
