/*
 * Bridges login and share actions from a promotion or topic web page to native code. The page
 * calls share or shareContent with a channel number from 1 to 5, and initShare sends the content
 * out through ShareUtil. When a promotion is set and the share listener reports a result,
 * sharePromotionCallback notifies the server; a "100" reply updates the promotion's rest count and
 * calls the page's refreshActivity. When a dynamicEntity is set, initShare also reports the share
 * to shareWidgetCallback. setPromotion and setDynamicEntity must be called before sharing for
 * these reports to happen, and most bridge calls are posted to myHandler.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.ShareCallback;
import com.lordenix.android.models.ShareModel;
import com.lordenix.android.models.ShareWidgetCallback;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.share.ShareUtil;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.UserUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JSInterfaceLucky extends JSInterface {
    /**
     * Channel mapping used by initShare: shareType n selects platforms[n-1]. So 1 is
     * WEIXIN_CIRCLE, 2 is WEIXIN, 3 is QQ, 4 is QZONE and 5 is SINA.
     */
    private final SHARE_MEDIA[] platforms = { SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ,  SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    /**
     * promotion and memberId are set together by setPromotion, and dynamicEntity and type by
     * setDynamicEntity. Each pair stays null or zero until its setter runs.
     */
    Promotion promotion;
    int memberId;
    TopicDynamicEntity dynamicEntity;
    int type;

    public JSInterfaceLucky(Activity context, InvokeJsMethod invoker, Handler myHandler) {
        super(context, invoker, myHandler);
    }

    public void setPromotion(Promotion promotion, int memberid) {
        this.promotion = promotion;
        this.memberId = memberid;
    }

    public void setDynamicEntity(TopicDynamicEntity dynamicEntity, int type) {
        this.dynamicEntity = dynamicEntity;
        this.type = type;
    }

    @JavascriptInterface
    public void userLogin() {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                goLogin();
            }
        });
    }


    /**
     * Only asks the invoker to open login when no user is logged in; otherwise the call does
     * nothing.
     */
    private void goLogin() {
        if (!UserUtil.isLogin()) {
            invoker.jumptoLogin();
        }
    }

    /**
     *
     * 设置剩余次数，负值忽略
     *
     */
    @JavascriptInterface
    public void setRestCount(final int restCount) {
        // The check runs on the calling bridge thread, so negative counts are never posted to
        // myHandler.
        if (restCount < 0) {
            return;
        }
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Requires setPromotion to have been called before the page reports a count.
                promotion.setRestCount(restCount);
            }
        });
    }

    @JavascriptInterface
    public void success() {
        // Unlike the other bridge methods, this one calls the invoker directly on the bridge
        // thread instead of posting to myHandler.
        invoker.disMissWindow();
    }

    @JavascriptInterface
    public void share(final int shareType) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                shareActivity(shareType);
            }
        });
    }

    @JavascriptInterface
    public void shareContent(final int shareType, final String shareTitle, final String shareSummary, final String sharUrl, final String shareThumbnailUrl) {
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same 1 to 5 range as shareActivity. An out-of-range value throws inside the
                // posted runnable on myHandler's thread, not back to the calling script.
                if (shareType < 1 || shareType > 5) {
                    throw new IllegalArgumentException();
                }
                ShareModel model = new ShareModel();
                model.setShareTitle(shareTitle);
                model.setShareContent(shareSummary);
                model.setSharedUrl(sharUrl);
                model.setShareThumb(shareThumbnailUrl);
                initShare(context, model, shareType);
            }
        });
    }

    private void shareActivity(int shareType) {
        if (shareType < 1 || shareType > 5) {
            throw new IllegalArgumentException();
        }
        // Without a promotion, share(shareType) validates the channel and then does nothing else.
        if (promotion != null) {
            ShareModel model = new ShareModel();
            model.setShareTitle(promotion.getShareTitle());
            model.setShareContent(promotion.getShareSummary());
            model.setSharedUrl(promotion.getShareUrl());
            model.setShareThumb(promotion.getShareThumbnailUrl());
            initShare(context,model,shareType);
        }
    }

    private void initShare(Activity context, ShareModel model, int shareType) {
        // Both callers have already checked shareType, so the index is always between 0 and 4.
        final SHARE_MEDIA mPlatform = platforms[shareType - 1];
        ShareUtil.shareTo(context, 1, mPlatform, model.shareContent, model.shareThumb, model.shareUrlImage, model.shareTitle, model.sharedUrl,
                new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        // Only a share result triggers the server report; errors and cancellations
                        // are ignored.
                        if (promotion != null) {
                            sharePromotionCallback(memberId, promotion.getActivityId());
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                });
        Log.i("JsInterfaceLucky", "direct share:" + model.shareTitle);
        // This report is sent right after shareTo is called and does not depend on the outcome
        // later delivered to the listener. It carries the channel number, not the platform.
        if (dynamicEntity != null) {
            shareCallback(dynamicEntity,type,shareType);
        }
    }



    private void shareCallback(TopicDynamicEntity dynamicEntity, int type, int channel) {
        // Skipped entirely when there is no network; the server's reply is ignored.
        if (DeviceUtils.CheckNetwork(context)) {
            RetrofitFactory.getService(context).shareWidgetCallback(dynamicEntity.getID(), type, memberId, channel, new Callback<ShareWidgetCallback>() {
                @Override
                public void success(ShareWidgetCallback shareWidgetCallback, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private void sharePromotionCallback(int memberId, int activityId) {
        // Skipped when offline, so in that case the rest count is not refreshed after a share.
        if (DeviceUtils.CheckNetwork(context)) {
            RetrofitFactory.getService(context).shareCallback(memberId,activityId,new Callback<ShareCallback>() {
                @Override
                public void failure(RetrofitError arg0) {
                    Log.i("JsInterfaceLucky", "shareCallback error:");
                }

                @Override
                public void success(ShareCallback shareCallback, Response arg1) {
                    if (shareCallback == null) {
                        Log.i("JsInterfaceLucky", "shareCallback error. sharecallback is null");
                    } else {
                        Log.i("JsInterfaceLucky", "shareCallback success.");
                        // Only the return code "100" counts as success. The new rest count is
                        // stored on the promotion and passed to the page as a quoted string, so a
                        // count of 2 becomes refreshActivity('2').
                        if ("100".equals(shareCallback.getRetCode())) {
                            if (promotion != null) {
                                promotion.setRestCount(shareCallback.getRestCount());
                                Log.i("promotion",""+shareCallback.getRestCount());
                                callJS("javascript:refreshActivity('" + shareCallback.getRestCount() + "')");
                                Log.i("JsInterfaceLucky", "refreshActivity."+shareCallback.getRestCount());
                            }
                        }
                    }
                }
            });
        }
    }

}
