package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the old (pre-v6) Umeng social SDK's UMSocialService (not the library). Sign-in and
 * share services are not rebuilt: sign-ins answer UMShareAPI.signInAnswer (null: cancelled), shares
 * are recorded in UMShareAPI.shared and answered 200 when UMShareAPI.shareSucceeds is set, else
 * {@link #CANCELLED}. Answers come on the main thread.
 */
public class UMSocialService {
    /** Status reported for a share or profile request the user cancelled. */
    public static final int CANCELLED = -1;
    private static final int OK = 200;

    private final SocializeEntity entity;
    private final Config config = new Config();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String shareText;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    /** The service's settings: the platforms offered and the sign-in handlers. */
    public static class Config {
        /** Nothing is authorised through another app here, so no request code belongs to a handler. */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }

        public void setSsoHandler(UMSsoHandler handler) {
        }

        public void setPlatforms(SHARE_MEDIA... platforms) {
        }
    }

    public Config getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    /** The platform board is not rebuilt: it closes without a share. */
    public void openShare(Activity activity, boolean forceLogin) {
    }

    public void directShare(Activity activity, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        BaseShareContent c = contents.get(platform);
        final boolean done = c == null
                ? UMShareAPI.recordShare(platform, null, shareText, null, null, null)
                : UMShareAPI.recordShare(platform, c.title, c.text != null ? c.text : shareText, c.targetUrl, c.image, c.media);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, done ? OK : CANCELLED, entity);
            }
        });
    }

    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> answer = UMShareAPI.signInAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel(platform);
                    return;
                }
                Bundle value = new Bundle();
                for (Map.Entry<String, String> e : answer.entrySet()) {
                    value.putString(e.getKey(), e.getValue());
                }
                listener.onComplete(value, platform);
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        listener.onStart();
        final Map<String, String> answer = UMShareAPI.signInAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onComplete(CANCELLED, null);
                } else {
                    listener.onComplete(OK, new HashMap<String, Object>(answer));
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
