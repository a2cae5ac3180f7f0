package com.lordenix.android.adapters;

// SKELETON: to be written from its callers
public class PackageStateChange {
}
