package com.lordenix.android.utils;

import com.lordenix.android.activities.SettingsActivity;
import com.lordenix.android.application.YXQApplication;

/**
 * The settings screen's switches, as the rest of the app reads them. They are kept under the
 * settings screen's SharedPreferences keys.
 */
public class SettingUtils {

    public static void setIsReceiveNotification(boolean isReceiveNotification) {
        SPUtils.put(YXQApplication.getInstance(), SettingsActivity.SETTING_RECEIVE_NOTIFICATION, isReceiveNotification);
    }

    public static void setIsSaveDataUsage(boolean isSaveDataUsage) {
        SPUtils.put(YXQApplication.getInstance(), SettingsActivity.SETTING_SAVE_DATA_USAGE, isSaveDataUsage);
    }

    /** Whether videos wait for a tap when not on Wi-Fi; on until switched off. */
    public static boolean getIsSaveDataUsage() {
        return (Boolean) SPUtils.get(YXQApplication.getInstance(), SettingsActivity.SETTING_SAVE_DATA_USAGE, true);
    }
}
