package com.lordenix.activity;

// SKELETON: to be written from its callers
public class BaseTabActivity {
}
