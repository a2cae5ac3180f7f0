package com.lordenix.android.tool.zhuangbility.model;

// SKELETON: to be written from its callers
public interface TemplateInfoResponse {
}
