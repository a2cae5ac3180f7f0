package com.umeng.socialize.weixin.controller;

// SKELETON: to be written from its callers
public class UMWXHandler {
}
