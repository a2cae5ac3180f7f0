package com.lordenix.android.widgets.smoothemotionkeyboard.emotion;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emotion codes in texts, such as "[微笑]", shown as their emoji picture. The code's characters
 * stay in the text under the picture, so the text keeps its length and other spans keep their
 * places; an unknown code stays plain text.
 */
public class EmotionManager {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
    private static final Map<String, String> EMOTIONS = new HashMap<>();

    static {
        EMOTIONS.put("[微笑]", "\uD83D\uDE42");
        EMOTIONS.put("[大笑]", "\uD83D\uDE04");
        EMOTIONS.put("[可爱]", "\uD83D\uDE0A");
        EMOTIONS.put("[害羞]", "\uD83D\uDE33");
        EMOTIONS.put("[惊讶]", "\uD83D\uDE2E");
        EMOTIONS.put("[流泪]", "\uD83D\uDE22");
        EMOTIONS.put("[发怒]", "\uD83D\uDE20");
        EMOTIONS.put("[赞]", "\uD83D\uDC4D");
        EMOTIONS.put("[爱心]", "\u2764");
        EMOTIONS.put("[玫瑰]", "\uD83C\uDF39");
    }

    /**
     * Puts the pictures over the emotion codes between start and end, and returns the builder.
     */
    public static CharSequence parseCharSequence(SpannableStringBuilder ssb, int start, int end) {
        Matcher matcher = CODE.matcher(ssb);
        matcher.region(start, Math.min(end, ssb.length()));
        while (matcher.find()) {
            String emoji = EMOTIONS.get(matcher.group());
            if (emoji != null) {
                ssb.setSpan(new EmotionSpan(emoji), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ssb;
    }

    /**
     * Draws an emoji in place of the text it covers, at the text's size.
     */
    private static class EmotionSpan extends ReplacementSpan {
        private final String emoji;

        EmotionSpan(String emoji) {
            this.emoji = emoji;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            if (fm != null) {
                paint.getFontMetricsInt(fm);
            }
            return Math.round(paint.measureText(emoji));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            canvas.drawText(emoji, x, y, paint);
        }
    }
}
