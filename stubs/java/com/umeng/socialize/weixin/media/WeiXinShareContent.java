package com.umeng.socialize.weixin.media;

// SKELETON: to be written from its callers
public class WeiXinShareContent {
}
