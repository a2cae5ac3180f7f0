package com.lordenix.android.models.response;

// SKELETON: to be written from its callers
public class MyLiuDynamicListResponse {
}
