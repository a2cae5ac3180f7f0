package com.lordenix.android.activities.funnytools.matchface;

// SKELETON: to be written from its callers
public class MatchFaceActivity {
}
