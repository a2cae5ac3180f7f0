package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's platform list (not the library): the platforms this app
 * signs in with and shares to.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
