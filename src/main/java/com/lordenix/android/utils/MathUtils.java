package com.lordenix.android.utils;

/**
 * Small number helpers.
 */
public class MathUtils {

    public static float abs(float value) {
        return value < 0 ? -value : value;
    }

    /** A count as shown on buttons: 12345 is "1.2万". */
    public static String getLargeNumber(int number) {
        return StringUtils.formatPraiseCount(number);
    }
}
