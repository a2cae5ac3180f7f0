package com.lordenix.android.activities;

// SKELETON: to be written from its callers
public class UserSelectActivity {
}
