package com.lordenix.android.utils;

import android.content.Context;
import android.net.Uri;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Text helpers, and the URLs of media keys: the server hands out bare keys of files on the media
 * host, which takes Qiniu-style processing suffixes (thumbnails, format, blur, video frames).
 */
public class StringUtils {

    /** Host that serves the uploaded files. */
    public static final String MEDIA_HOST = "http://cdn.example/";

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NICK_NAME = Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9_\\-.]+$");

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String noNull(String str) {
        return str == null ? "" : str;
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isMobileNO2(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** Nicknames take Chinese and Latin letters, digits, '-', '_' and '.'. */
    public static boolean isNickNameRule(String name) {
        return name != null && NICK_NAME.matcher(name).matches();
    }

    public static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** Chinese characters count twice against length limits; this counts them. */
    public static int countChinese(String str) {
        int count = 0;
        if (str != null) {
            for (int i = 0; i < str.length(); i++) {
                if (isChinese(str.charAt(i))) {
                    count++;
                }
            }
        }
        return count;
    }

    /** "1.2.3" as 1002003000, so versions compare as numbers; up to four parts count. */
    public static long convertVersionStringToLong(String version) {
        String[] parts = version.split("\\.");
        long value = 0;
        for (int i = 0; i < 4; i++) {
            long part = 0;
            if (i < parts.length) {
                String digits = parts[i].replaceAll("\\D", "");
                if (digits.length() > 0) {
                    part = Long.parseLong(digits);
                }
            }
            value = value * 1000 + part;
        }
        return value;
    }

    /** The file's name: the part after the last '/'. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A count as shown under posts: 12345 is "1.2万". */
    public static String formatPraiseCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.#").format(count / 10000.0) + "万";
    }

    /** The caption with its emotion codes shown as images. */
    public static CharSequence emojiCharsequence(String content) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        return EmotionManager.parseCharSequence(ssb, 0, content.length());
    }

    /** The label put before a hot item's text for each entity type; posts have none. */
    public static String appendEntityTypeString(int entityType) {
        switch (entityType) {
            case 1:
                return "";
            case 2:
                return "【圈子】";
            case 3:
                return "【用户】";
            case 4:
                return "【投票】";
            case 5:
                return "【工具】";
            default:
                return "【活动】";
        }
    }

    /** The URL of a media key; a full URL stays as it is and an empty key gives "". */
    public static String getPicHttpUrl(String key) {
        if (isEmpty(key)) {
            return "";
        }
        if (key.startsWith("http:") || key.startsWith("https:")) {
            return key;
        }
        return MEDIA_HOST + key;
    }

    private static boolean isMediaKey(String key) {
        return !isEmpty(key) && !key.contains(":");
    }

    /** The picture as WebP. */
    public static String getFormattedPicUrl(String key) {
        return isMediaKey(key) ? getPicHttpUrl(key) + "?imageView2/0/format/webp" : getPicHttpUrl(key);
    }

    /** The picture cropped to width x height, as WebP. */
    public static String getFormattedPicUrl(String key, int width, int height) {
        return isMediaKey(key) ? getPicHttpUrl(key) + "?imageView2/1/w/" + width + "/h/" + height + "/format/webp"
                : getPicHttpUrl(key);
    }

    /** The picture cropped to width x height, as JPEG. */
    public static String getFormattedPicJPGUrl(String key, int width, int height) {
        return isMediaKey(key) ? getPicHttpUrl(key) + "?imageView2/1/w/" + width + "/h/" + height + "/format/jpg"
                : getPicHttpUrl(key);
    }

    /** The whole picture scaled to fit within width x height, as WebP. */
    public static String getFormattedPicUrl2W(String key, int width, int height) {
        return isMediaKey(key) ? getPicHttpUrl(key) + "?imageView2/2/w/" + width + "/h/" + height + "/format/webp"
                : getPicHttpUrl(key);
    }

    /** The picture's URL ready for a blur step: the caller appends "/blur/<radius>x<sigma>". */
    public static String getBlurPicUrl(String key) {
        return getPicHttpUrl(key) + "?imageMogr2";
    }

    /** The first frame of a video. */
    public static String getVideoFrame(String key) {
        return getPicHttpUrl(key) + "?vframe/jpg/offset/1";
    }

    /** A drawable of the app for Fresco views. */
    public static Uri getResourceUri(int resId) {
        return Uri.parse("res:///" + resId);
    }

    public static Uri getResourceUri(int resId, String packageName) {
        return Uri.parse("res://" + packageName + "/" + resId);
    }

    /** A drawable of the app for Glide. */
    public static Uri getResourceUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
    }

    /**
     * Limits an input to maxLength, a Chinese character counting as two: typed or pasted text
     * that does not fit is cut.
     */
    public static class EditTextLengthFilter implements InputFilter {

        private final int maxLength;

        public EditTextLengthFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int left = maxLength - length(dest, 0, dstart) - length(dest, dend, dest.length());
            for (int i = start; i < end; i++) {
                left -= isChinese(source.charAt(i)) ? 2 : 1;
                if (left < 0) {
                    return source.subSequence(start, i);
                }
            }
            return null;
        }

        private static int length(CharSequence text, int start, int end) {
            int length = 0;
            for (int i = start; i < end; i++) {
                length += isChinese(text.charAt(i)) ? 2 : 1;
            }
            return length;
        }
    }
}
