package com.lordenix.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordenix.android.models.HomeMessageItem;

import java.util.List;

/**
 * The app's SharedPreferences. A value's type is taken from the default (get) or from the value
 * itself (put). The file is the one the old version wrote, so its "sign" is still read at start.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static final String TOPIC_TIME_STAMP = "topic_time_stamp_";
    private static final String TOPIC_ATTENTION_TIME_STAMP = "topic_attention_time_stamp_";
    private static final String TOPIC_UPDATE_TIME = "topic_update_time_";

    private static SPUtils instance;

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    /** The list timestamp of a circle's last page load (0 before the first load). */
    public static long getTopicTimeStamp(Context context, String topicId) {
        return sp(context).getLong(TOPIC_TIME_STAMP + topicId, 0);
    }

    public static void setTopicTimeStamp(Context context, String topicId, long timeStamp) {
        put(context, TOPIC_TIME_STAMP + topicId, timeStamp);
    }

    /** The attention-list timestamp of a circle's last load (0 before the first load). */
    public static long getTopicAttentionTimeStamp(Context context, String topicId) {
        return sp(context).getLong(TOPIC_ATTENTION_TIME_STAMP + topicId, 0);
    }

    public static void setTopicAttentionTimeStamp(Context context, String topicId, long timeStamp) {
        put(context, TOPIC_ATTENTION_TIME_STAMP + topicId, timeStamp);
    }

    /** When a circle's list was last refreshed, in ms (0 when never). */
    public static long getTopicUpdateTime(Context context, String topicId) {
        return sp(context).getLong(TOPIC_UPDATE_TIME + topicId, 0);
    }

    public static void setTopicUpdateTime(Context context, String topicId, long time) {
        put(context, TOPIC_UPDATE_TIME + topicId, time);
    }

    /**
     * The member's conversations that have unread messages, as stored by the messages tab;
     * deleted and screened conversations are left out.
     */
    public int getUnReadMsgNum(int memberId) {
        List<HomeMessageItem> items = HomeMessageItem.find(HomeMessageItem.class,
                "loginMemberId=? and ifDeleted=?", String.valueOf(memberId), "0");
        int count = 0;
        for (HomeMessageItem item : items) {
            if (item.getUnreadMsgCount() > 0 && item.getIfScreened() == 0) {
                count++;
            }
        }
        return count;
    }
}
