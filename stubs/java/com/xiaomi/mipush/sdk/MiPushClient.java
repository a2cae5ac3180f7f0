package com.xiaomi.mipush.sdk;

// SKELETON: to be written from its callers
public class MiPushClient {
}
