package com.lordenix.android.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.activities.UserHomeActivity_;

/**
 * Opens what a push message, a link ("gj-yxq://<entityType>?entityId=..&wapUrl=..&wapTitle=..")
 * or a recommendation points at, by entity type as the lists do (DynamicListAction): 1 post,
 * 2 circle, 3 member, 4 vote circle, 5 tool, any other type a web page.
 */
public class NotificationJumpHelper {

    /**
     * Message type of a pushed jump, which MainActivity opens.
     */
    public static final int MESSAGE_TYPE_JUMP = 60;

    /**
     * @param fromNotification true when no screen of the app is in front, so the page opens in a
     *                         new task
     */
    public static void jumpToEntity(Context context, int entityType, int entityId, String title, String url,
                                    boolean fromNotification) {
        Intent intent = new Intent();
        switch (entityType) {
            case 1:
                intent.setClass(context, DetailHtmlContentActivity.class);
                intent.putExtra("dynamic_id", entityId);
                break;
            case 2:
                intent.setClass(context, CircleDetailActivity_.class);
                intent.putExtra("key_topic_id", entityId);
                break;
            case 3:
                intent.setClass(context, UserHomeActivity_.class);
                intent.putExtra("queryMemberId", entityId);
                break;
            case 4:
                intent.setClass(context, CircleVoteDetailActivity_.class);
                intent.putExtra("key_topic_id", entityId);
                break;
            case 5:
                // A tool entity's id is the tool itself.
                ToolJumpHelper.jumpToTool(context, entityId, entityId, title, url);
                return;
            default:
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                intent.setClass(context, HtmlActivity.class);
                intent.putExtra(HtmlActivity.HYBRID_PAGE_URL, url);
                intent.putExtra(HtmlActivity.HYBRID_TITLE, title);
                break;
        }
        if (fromNotification || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows a notification whose tap opens the app, which then opens the entity (jumpToEntity).
     */
    public static void notify(Context context, int id, int entityType, int entityId, String title, String url,
                              String contentTitle, String contentText) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        open.putExtra("messageType", MESSAGE_TYPE_JUMP);
        open.putExtra("entityType", entityType);
        open.putExtra("entityId", entityId);
        open.putExtra("title", title);
        open.putExtra("url", url);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
