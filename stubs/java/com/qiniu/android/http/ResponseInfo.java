package com.qiniu.android.http;

// SKELETON: to be written from its callers
public class ResponseInfo {
}
