package com.lordenix.android.activities.base;

// SKELETON: to be written from its callers
public class BaseActivity {
}
