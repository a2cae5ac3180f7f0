/*
 * Turns user actions on the detail page, outside the list items, into work. Follow, unfollow,
 * like, report and delete go through the Retrofit service from RetrofitFactory. Replies are sent
 * to PublishService as an intent, and shares go through ShareUtil with toast feedback. Network
 * results reach the host through one optional DetailActionCallbackListener, which is told of a
 * success only when the reply's retCode equals "100", and only if it was set before that reply
 * arrives.
 */
package com.lordenix.android.activities.fragments.detail;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.models.QueryDynamic;
import com.lordenix.android.models.Review;
import com.lordenix.android.models.UserAction;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.publish.PublishService;
import com.lordenix.android.share.ShareUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 详情页，点击RecyclerView Item 以外的区域的响应方法类，包含：
 * attention, cancel attention, 点赞, 评论回复, 举报, 删除, 分享
 */
public class DetailActionManager {

    /**
     * Held for the manager's whole life; each Retrofit callback and share listener closes over it
     * so it can show toasts after the request returns.
     */
    private Activity context;
    public DetailActionManager(Activity context) {
        this.context = context;
    }

    /**
     * Host-side hooks fired from the asynchronous success paths below; addReviewCallBack is never
     * called from this class, since replies are handed to PublishService instead.
     */
    public interface DetailActionCallbackListener {
        void addReviewCallBack(Review review);
        void doAlikeCallBack(int position, UserAction userAction, int mode);
        void doAttentionCallback();
        void cancelAttentionCallback();
        void deleteDynamicSuccess();
    }

    /**
     * Null until setDetailActionCallbackListener runs; every success path checks for null, so the
     * request still runs without a listener and only the notification is dropped.
     */
    private DetailActionCallbackListener detailActionCallbackListener;

    public void setDetailActionCallbackListener(DetailActionCallbackListener listener) {
        detailActionCallbackListener = listener;
    }

    /**
     * 点击+关注
     * @param queryDynamic
     */
    public void doAttention(QueryDynamic queryDynamic) {
        // Only the author's member id is taken from the dynamic; the follow request carries
        // nothing else.
        int attentionMemberId = queryDynamic.getMemberId();
        attention(attentionMemberId);
    }

    /**
     * Sends an AttentionRequest holding just the member id; a transport failure shows a fixed
     * toast, while a reply with any other retCode shows the server's own retMessage.
     */
    private void attention(int attentionMemberId) {
        AttentionRequest attentionRequest = new AttentionRequest();
        attentionRequest.setAttentionMemberId(attentionMemberId);
        RetrofitFactory.getService(context)
                .addAttention(attentionRequest, new Callback<BaseResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(context, R.string.dynamic_attention_fail);
                    }

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        String retCode = baseResponse.getRetCode();
                        // Putting the literal first keeps a null retCode from throwing; it simply
                        // counts as not successful.
                        if ("100".equals(retCode)) {
                            if (detailActionCallbackListener != null) {
                                detailActionCallbackListener.doAttentionCallback();
                            }
                        } else {
                            ToastUtil.show(context, baseResponse.getRetMessage());
                        }
                    }
                });
    }

    /**
     * 取消关注
     * @param attentionMemberId
     */
    public void cancelAttention(int attentionMemberId) {
        AttentionRequest attentionRequest = new AttentionRequest();
        attentionRequest.setAttentionMemberId(attentionMemberId);
        // Same request shape as attention(), but a reply whose retCode is not "100" shows nothing
        // and leaves the listener unnotified.
        RetrofitFactory.getService(context)
                .cancalAttention(attentionRequest, new Callback<BaseResponse>() {
                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(context, R.string.dynamic_cancel_attention_fail);
                    }

                    @Override
                    public void success(BaseResponse baseResponse, Response response) {
                        String retCode = baseResponse.getRetCode();
                        if ("100".equals(retCode)) {
                            if (detailActionCallbackListener != null) {
                                detailActionCallbackListener.cancelAttentionCallback();
                            }
                        }
                    }
                });
    }

    /**
     * 点击点赞
     *
     * @param commentPosition
     * @param dynamicId
     * @param userActionType
     */
    public void postAlike(final int commentPosition, final int mode, int dynamicId, final int userActionType, int laudStatus) {
        // Final so that this same object, holding the dynamic id, action type and laud status, can
        // be handed back to the listener on success; commentPosition and mode pass through
        // untouched so the host can find the affected row.
        final UserAction userAction = new UserAction();
        userAction.setID(dynamicId);
        userAction.setType(userActionType);
        userAction.setLaudStatus(laudStatus);

        RetrofitFactory.getService(context).postGoodNum(userAction, new Callback<Object>() {
            @Override
            public void failure(RetrofitError error) {
                ToastUtil.show(context, R.string.praise_fail);
            }

            @Override
            public void success(Object object, Response response) {
                // The reply is typed as Object, which Gson turns into a LinkedTreeMap for a JSON
                // object, so retCode is read by key and cast; it must arrive as a JSON string for
                // the cast to hold.
                LinkedTreeMap map = (LinkedTreeMap) object;
                String retCode = (String) map.get("retCode");
                if ("100".equals(retCode)) {
                    if (detailActionCallbackListener != null)
                        detailActionCallbackListener.doAlikeCallBack(commentPosition, userAction, mode);
                }
            }
        });
    }

    /**
     * Starts PublishService with action_add_comment and every reply field given directly; the
     * posting happens in the service, so no listener callback fires from here.
     */
    public void sendReview(int dynamicId, int parentReviewId, String targetMemberName,
                           int targetMemberId, int reviewFloor, String content) {
        Intent intent = new Intent(context, PublishService.class);
        intent.setAction("action_add_comment");
        intent.putExtra("extra_dynamic_id", dynamicId);
        intent.putExtra("extra_content", content);
        intent.putExtra("extra_parent_review_id", parentReviewId);
        intent.putExtra("extra_target_member_id", targetMemberId);
        intent.putExtra("extra_target_member_name", targetMemberName);
        intent.putExtra("extra_review_floor", reviewFloor);
        context.startService(intent);
    }

    /**
     * 点击评论回复
     *
     * @param dynamicId
     */
    public void sendReview(int dynamicId, Review fromReview, String content) {
        // Same action and base extras as the explicit overload, but the reply target is taken from
        // fromReview.
        Intent intent = new Intent(context, PublishService.class);
        intent.setAction("action_add_comment");
        intent.putExtra("extra_dynamic_id", dynamicId);
        intent.putExtra("extra_content", content);
        // A null fromReview sends a top-level comment: only the dynamic id and content are put,
        // and the four reply extras are left out of the intent.
        if (null != fromReview) {
            intent.putExtra("extra_parent_review_id", fromReview.getID());
            intent.putExtra("extra_target_member_id", fromReview.getMemberId());
            intent.putExtra("extra_target_member_name", fromReview.getMemberName());
            intent.putExtra("extra_review_floor", fromReview.getFloor());
        }
        context.startService(intent);
    }

    /**
     * 点击举报
     *
     * @param memo
     * @param memberId
     * @param id
     * @param version
     * @param type
     */
    public void sendReport(String memo, String memberId, int id, String version, int type) {
        // Only memo, id and type go into the report's UserAction.
        UserAction userAction = new UserAction();
        userAction.setMemo(memo);
        userAction.setID(id);
        userAction.setType(type);
        RetrofitFactory.getService(context).postReport(userAction,
                new Callback<Object>() {
                    @Override
                    public void failure(RetrofitError error) {
                        ToastUtil.show(context, R.string.dynamic_send_fail);
                    }

                    @Override
                    public void success(Object object, Response response) {
                        LinkedTreeMap ltm = (LinkedTreeMap) object;
                        String retCode = (String) ltm.get("retCode");
                        // A "100" reply shows a confirmation toast; any other retCode shows
                        // nothing, and no listener method is involved.
                        if ("100".equals(retCode)) {
                            ToastUtil.show(context, R.string.dynamic_report_success);
                        }
                    }
                });
    }

    /**
     * 删除自己发表的东西啦
     * @param dynamicId
     * @param memberId
     * @param version
     */
    public void deleteDynamic(String dynamicId, String memberId, String version) {
        // Ids and version are passed as strings; a failure writes only a debug log with no toast,
        // and only a "100" retCode tells the host through deleteDynamicSuccess.
        RetrofitFactory.getService(context).postDeleteDynamic(dynamicId, memberId, version,
                new Callback<Object>() {
            @Override
            public void failure(RetrofitError error) {
                // RetrofitError's message can be null, so it is checked before logging.
                if (error.getMessage() != null) L.d(error.getMessage());
            }

            @Override
            public void success(Object object, Response response) {
                LinkedTreeMap map = (LinkedTreeMap) object;
                String retCode = (String) map.get("retCode");
                if ("100".equals(retCode)) {
                    if (null != detailActionCallbackListener)
                        detailActionCallbackListener.deleteDynamicSuccess();
                }
            }
        });
    }

    public void shareGo(int shareType, SHARE_MEDIA mPlatForm, String sharAction,
                        String shareImg, String shareTitle, String shareContent, String dynamicId) {
        // Starts as a single space rather than empty, so shareContent replaces it only when
        // non-empty; an empty or null shareContent sends " " instead.
        String sharTitle = " ";
        if(!TextUtils.isEmpty(shareContent)){
            sharTitle = shareContent;
        }
        // The checked content goes in the fourth argument and shareTitle in the sixth; the
        // listener maps success, error and cancel to three toasts and does not touch the detail
        // listener.
        ShareUtil.shareTo(context, shareType, mPlatForm, sharTitle, shareImg, shareTitle, sharAction, dynamicId, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showToast(context, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享取消");

            }
        });
    }

    public void shareGo(int shareType, SHARE_MEDIA mPlatForm, String sharAction,
                        String shareImg, String shareContent) {
        // Same toast listener as above; shareContent is passed unchecked, so an empty value goes
        // through as is, with an empty title and an empty dynamic id.
        ShareUtil.shareTo(context, shareType, mPlatForm, shareContent, shareImg, "", sharAction, "", new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showToast(context, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享取消");

            }
        });
    }

    public void shareGo(int shareType, SHARE_MEDIA mPlatForm, String sharAction, String shareImg) {
        // Shares only the image and action: content, title and dynamic id are all empty strings.
        ShareUtil.shareTo(context, shareType, mPlatForm, "", shareImg, "", sharAction, "", new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showToast(context, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.showToast(context, "分享取消");

            }
        });
    }
}
