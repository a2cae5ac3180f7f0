package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/** Stand-in for the old Umeng social SDK's WeChat handler (not the library). */
public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
