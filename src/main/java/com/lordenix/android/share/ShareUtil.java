package com.lordenix.android.share;

import android.app.Activity;
import android.text.TextUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares to QQ, QZone, WeChat, WeChat Moments or Weibo through Umeng's share API.
 */
public class ShareUtil {

    /** shareType of a video: its picture is the video's frame (thumb), not the video itself. */
    private static final int SHARE_TYPE_VIDEO = 3;

    /**
     * @param shareType what is shared: 0 text, 1 picture, 3 video
     * @param content   the text
     * @param imageUrl  the picture (URL or local path); empty for none
     * @param thumbUrl  a video's frame
     * @param title     the title
     * @param targetUrl the page the share links to; empty for none
     * @param listener  told whether the share was done, failed or cancelled
     */
    public static void shareTo(Activity activity, int shareType, SHARE_MEDIA platform, String content, String imageUrl,
                               String thumbUrl, String title, String targetUrl, UMShareListener listener) {
        ShareAction action = new ShareAction(activity)
                .setPlatform(platform)
                .withTitle(title)
                .withText(content)
                .setCallback(listener);
        if (!TextUtils.isEmpty(targetUrl)) {
            action.withTargetUrl(targetUrl);
        }
        String image = shareType == SHARE_TYPE_VIDEO && !TextUtils.isEmpty(thumbUrl) ? thumbUrl : imageUrl;
        if (!TextUtils.isEmpty(image)) {
            action.withMedia(new UMImage(activity, image));
        }
        action.share();
    }
}
