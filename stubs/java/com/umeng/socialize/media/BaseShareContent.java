package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the old (pre-v6) Umeng social SDK's per-platform share content (not the library):
 * what the app sets for one platform, read back by the UMSocialService stand-in when it records a share.
 */
public abstract class BaseShareContent {
    public String title;
    public String text;
    public String targetUrl;
    public String image;
    public String media;

    /** The platform this content is for. */
    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage image) {
        this.image = image == null ? null : image.toUrl();
    }

    public void setShareMedia(UMImage image) {
        this.media = image == null ? null : image.toUrl();
    }

    public void setShareMedia(UMVideo video) {
        this.media = video == null ? null : video.toUrl();
    }
}
