package com.umeng.socialize.sso;

// SKELETON: to be written from its callers
public class UMSsoHandler {
}
