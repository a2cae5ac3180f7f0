package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the old Umeng social SDK's QQ sign-in handler (not the library). */
public class UMQQSsoHandler extends UMSsoHandler {
    private String targetUrl;

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
