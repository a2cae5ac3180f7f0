/*
 * Turns a byte count into a size string, dividing by 1024 until the value drops below one of the
 * next unit.
 */
package com.lordenix.android.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cache sizes as the settings screen shows them.
 */
public class DataCleanManager {

    /** Bytes as "0K", "12.50KB", "3.20MB" or "1.05GB". */
    public static String getFormatSize(long size) {
        double kiloByte = size / 1024.0;
        // Anything under 1024 bytes, including 0 and negative counts, prints as "0K".
        if (kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // HALF_UP to scale 2 always gives two decimals: 13107 bytes is 12.7998 KB, which prints as
        // "12.80".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
