package com.lordenix.android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the screens show them, and the guards against double taps and repeated toasts.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static long lastClickTime;
    private static long lastClickTime1s;
    private static long lastToastTime;

    /** True for a second tap within 500 ms of the last one that was let through. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** True for a second tap within a second of the last one that was let through. */
    public static synchronized boolean isFastClick_1s() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime1s < 1000) {
            return true;
        }
        lastClickTime1s = now;
        return false;
    }

    /** True when a toast was let through less than ms ago. */
    public static synchronized boolean isFastToast(int ms) {
        long now = System.currentTimeMillis();
        if (now - lastToastTime < ms) {
            return true;
        }
        lastToastTime = now;
        return false;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /** How long ago: "刚刚", "N分钟前", "N小时前", "N天前" up to a month, then the date. */
    public static String convert_before(long time) {
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * The time of a post or comment: how long ago within a day, "昨天 HH:mm", the date ("MM-dd")
     * this year, and the full date before.
     */
    public static String convert_before2(long time) {
        long ago = System.currentTimeMillis() - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY && isSameDay(time, 0)) {
            return ago / HOUR + "小时前";
        } else if (isSameDay(time, -1)) {
            return "昨天 " + format("HH:mm", time);
        } else if (isSameYear(time)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * The time of a chat message: "HH:mm" today, "昨天" yesterday, then the date. Type 0 (inside a
     * chat) adds the time of day to older dates, type 1 (the conversation list) does not.
     */
    public static String getChatShowTime(long time, int type) {
        String clock = type == 0 ? " HH:mm" : "";
        if (isSameDay(time, 0)) {
            return format("HH:mm", time);
        } else if (isSameDay(time, -1)) {
            return "昨天" + (type == 0 ? format(" HH:mm", time) : "");
        } else if (isSameYear(time)) {
            return format("MM-dd" + clock, time);
        }
        return format("yyyy-MM-dd" + clock, time);
    }

    /** The time in the pattern given, "yyyyMMddHHmmss" when it is null (as for file names). */
    public static String getFormatedTime(String pattern, long time) {
        return format(pattern == null ? "yyyyMMddHHmmss" : pattern, time);
    }

    /** A play time or duration in ms as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String getMediaplayDuartion(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private static boolean isSameDay(long time, int dayOffset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, dayOffset);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }
}
