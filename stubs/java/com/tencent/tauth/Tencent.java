package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Tencent open SDK's Tencent (not the library). QQ is not on this device and its
 * service is not rebuilt: a chat asked for does not open and reports {@link #ERROR_QQ_NOT_INSTALLED}.
 */
public class Tencent {
    public static final int ERROR_QQ_NOT_INSTALLED = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int startWPAConversation(Activity activity, String type, String uin, String sigText) {
        return ERROR_QQ_NOT_INSTALLED;
    }
}
