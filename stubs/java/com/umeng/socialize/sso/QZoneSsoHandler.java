package com.umeng.socialize.sso;

import android.app.Activity;

/** Stand-in for the old Umeng social SDK's Qzone sign-in handler (not the library). */
public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
