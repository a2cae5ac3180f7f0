package com.lordenix.android.tool.recorder.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Helpers of the recorder screens.
 */
public class Utils {

    /**
     * The system page of this app's details, where its permissions are granted.
     */
    public static Intent IntentgetAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }
}
