package com.lordenix.mediachooser.activity;

// SKELETON: to be written from its callers
public class BucketHomeFragmentActivity {
}
