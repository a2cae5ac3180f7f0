package com.lordenix.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lordenix.android.models.PushMessageItem;

import de.greenrobot.event.EventBus;

/**
 * Receives the pass-through messages of the push service (Getui) that StartActivity initialises. The
 * payload is a PushMessageItem as JSON, {"data":{"msgType":31}}; it is posted on the event bus for the
 * screens that act on its type. A pushed jump (msgType 60) names the entity to open and shows a
 * notification whose tap opens the app on it. Other broadcasts of the service carry no payload.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        if (payload == null) {
            return;
        }
        PushMessageItem item;
        try {
            item = JsonUtil.objectFromJson(new String(payload, "UTF-8"), PushMessageItem.class);
        } catch (Exception e) {
            L.e("PushMessageReceiver", "payload unreadable: " + e.getMessage());
            return;
        }
        if (item == null || item.getData() == null) {
            return;
        }
        PushMessageItem.Data data = item.getData();
        if (data.getMsgType() == NotificationJumpHelper.MESSAGE_TYPE_JUMP) {
            NotificationJumpHelper.notify(context, data.getEntityId(), data.getEntityType(), data.getEntityId(),
                    data.getTitle(), data.getUrl(), data.getTitle(), data.getContent());
        } else {
            EventBus.getDefault().post(item);
        }
    }
}
