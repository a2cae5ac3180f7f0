package com.umeng.socialize.sso;

import android.content.Intent;

/**
 * Stand-in for the old Umeng social SDK's sign-in handler (not the library). No platform app is
 * started here, so adding a handler changes nothing and no authorisation result comes back to it.
 */
public class UMSsoHandler {

    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
