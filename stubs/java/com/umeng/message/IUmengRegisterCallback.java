package com.umeng.message;

// SKELETON: to be written from its callers
public class IUmengRegisterCallback {
}
