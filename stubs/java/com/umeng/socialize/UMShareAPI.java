package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's UMShareAPI (sign-in and share through WeChat, QQ and Weibo).
 * It is not the library: those sign-in and share services are not rebuilt here, and no other app
 * is asked. Every answer is the one a test or the start command hands in, and "cancelled" otherwise.
 * The old UMSocialService and ShareAction answer through the same three hooks:
 * <ul>
 * <li>{@link #signInAnswer}: the account a sign-in returns (used for the authorisation and for the
 * platform profile alike; keys as the callers read them, e.g. openid/uid, screen_name, nickname,
 * headimgurl, profile_image_url, gender, sex, province, city, and Weibo's JSON under "result").
 * null (the default): the user cancels.</li>
 * <li>{@link #shareSucceeds}: true reports each share done; false (the default) reports it cancelled.</li>
 * <li>{@link #shared}: every share asked for, oldest first, as a map with the keys platform, title,
 * text, url, image and media (absent values left out).</li>
 * </ul>
 * Answers are delivered on the main thread, as when the platform's app hands control back.
 */
public class UMShareAPI {
    public static volatile Map<String, String> signInAnswer;
    public static volatile boolean shareSucceeds;
    public static final List<Map<String, String>> shared = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerSignIn(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answerSignIn(platform, ACTION_GET_PROFILE, listener);
    }

    /** No platform app is started for a result here, so there is nothing to hand on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void answerSignIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        final Map<String, String> answer = signInAnswer;
        post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    listener.onCancel(platform, action);
                } else {
                    listener.onComplete(platform, action, new HashMap<String, String>(answer));
                }
            }
        });
    }

    /**
     * Records one share in {@link #shared} and returns whether it is reported done
     * ({@link #shareSucceeds}). Used by ShareAction and the old UMSocialService.
     */
    public static boolean recordShare(SHARE_MEDIA platform, String title, String text, String url, String image, String media) {
        Map<String, String> share = new LinkedHashMap<String, String>();
        put(share, "platform", platform == null ? null : platform.name());
        put(share, "title", title);
        put(share, "text", text);
        put(share, "url", url);
        put(share, "image", image);
        put(share, "media", media);
        shared.add(share);
        return shareSucceeds;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
