package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Stand-in for the Umeng social SDK's ShareAction (not the library): collects one share and, on
 * share(), records it in UMShareAPI.shared and answers the callback on the main thread with
 * onResult when UMShareAPI.shareSucceeds is set, else onCancel. Nothing is sent anywhere.
 */
public class ShareAction {
    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA p = platform;
        final UMShareListener l = listener;
        final boolean done = UMShareAPI.recordShare(p, title, text, targetUrl, image == null ? null : image.toUrl(), null);
        if (l == null) {
            return;
        }
        UMShareAPI.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    l.onResult(p);
                } else {
                    l.onCancel(p);
                }
            }
        });
    }
}
