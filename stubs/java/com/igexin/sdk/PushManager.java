package com.igexin.sdk;

// SKELETON: to be written from its callers
public class PushManager {
}
