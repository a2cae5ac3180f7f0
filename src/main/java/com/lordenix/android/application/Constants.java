package com.lordenix.android.application;

// SKELETON: to be written from its callers
public class Constants {
}
