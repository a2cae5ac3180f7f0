package com.lordenix.android.models;

// SKELETON: to be written from its callers
public class UserHomeGameDataRecentEntity {
}
