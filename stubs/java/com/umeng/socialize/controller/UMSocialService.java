package com.umeng.socialize.controller;

// SKELETON: to be written from its callers
public class UMSocialService {
}
