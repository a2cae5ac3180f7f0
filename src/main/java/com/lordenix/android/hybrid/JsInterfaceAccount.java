/*
 * Serves account data to page scripts and handles sign-in success. signSuccess parses the JSON
 * argument and schedules a reminder through ReminderAlarmService. It also shows
 * ReminderNotifyDialog once per app version name and stores the current time under the sign type.
 * getMemberInfo returns the current member's ids, area code, promotion id, game id and token as a
 * JSON string.
 */
package com.lordenix.android.hybrid;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ReminderNotifyDialog;
import com.lordenix.android.widgets.reminder.ReminderAlarmService;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class JsInterfaceAccount extends JSInterface {

    private Activity mActivity;

    public JsInterfaceAccount(Activity context, InvokeJsMethod invoker, Handler myHandler) {
        super(context, invoker, myHandler);
        mActivity = context;
    }


    @JavascriptInterface
    public void signSuccess(String arg) {
        // Starts at 0, so if "type" is missing or unparsable the timestamp below is stored under
        // the key "0".
        int type = 0;
        try {
            JSONObject object = new JSONObject(arg);
            // All six keys are required. The first missing or mistyped key throws, which skips the
            // reminder, the dialog and the version save, though a type read before the failure is
            // kept.
            type = object.getInt("type");
            int entityType = object.getInt("entityType");
            String title = object.getString("title");
            String entityId = object.getString("url"); //url
            String reminderTitle = object.getString("reminderTitle"); //提醒标题
            String reminderContent = object.getString("reminderContent"); //提醒内容
            ReminderAlarmService.startActionSetReminder(mActivity, type, entityType, title, entityId, reminderTitle, reminderContent);

            // The dialog is posted to myHandler because this method runs on the bridge thread. The
            // version is saved at once without waiting for the dialog, so it appears once per
            // version name.
            if (checkVersion()) {
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReminderNotifyDialog dialog = new ReminderNotifyDialog(mActivity);
                        dialog.show();
                    }
                });
                saveReminderVersion();
            }

            L.d("json object from sign success " + arg);
        } catch (JSONException joe) {
            L.d("json from sign info error:" + joe.getMessage());
        }
        // Runs even when parsing failed; the key is the type as a string and the value is epoch
        // milliseconds.
        SPUtils.put(context, String.valueOf(type), System.currentTimeMillis());
    }


    @JavascriptInterface
    public String getMemberInfo() {
        // Stays empty if JSONStringer throws, so the page then receives an empty string instead of
        // an object.
        String data = "";
        try {
            data = new JSONStringer()
                    .object().key("memberId").value(UserUtil.getMemberId())
                    .key("memberName").value(UserUtil.getMemberName())

                    .key("areaCode").value(UserUtil.getServerCode())
                    .key("activityId").value(PromotionUtils.getPromotionId())

                    .key("name").value(UserUtil.getGameId())
                    .key("token").value(UserUtil.getToken())
                    .endObject().toString();
            L.d("Promotion", "get member info");
        } catch (JSONException joe) {
            L.d("Promotion", "json exception:" + joe.getMessage());
        }
        return data;
    }

    /**
     * True when the stored reminder_version differs from the running app's version name, including
     * when nothing has been stored yet.
     */
    private boolean checkVersion() {
        String versionName = (String) SPUtils.get(mActivity, "reminder_version", "");
        return !versionName.equals(DeviceUtils.getVersionName(mActivity));
    }

    private void saveReminderVersion() {
        SPUtils.put(mActivity, "reminder_version", DeviceUtils.getVersionName(mActivity));
    }

}
