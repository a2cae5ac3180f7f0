package com.umeng.socialize.media;

// SKELETON: to be written from its callers
public class QQShareContent {
}
