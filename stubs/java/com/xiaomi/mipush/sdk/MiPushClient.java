package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK's MiPushClient (not the library). The push service is not
 * rebuilt: registerPush contacts nobody and gives this device a local registration id; the user
 * accounts the app sets are kept on the device and read back with getAllUserAccount. No message
 * ever arrives.
 */
public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appId, String appKey) {
        if (getRegId(context) == null) {
            prefs(context).edit().putString("regId", UUID.randomUUID().toString()).apply();
        }
    }

    /** The local registration id, or null before registerPush. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().putBoolean("account:" + userAccount, true).apply();
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        prefs(context).edit().remove("account:" + userAccount).apply();
    }

    /** The user accounts the app has set and not unset. */
    public static List<String> getAllUserAccount(Context context) {
        List<String> accounts = new ArrayList<String>();
        for (String key : prefs(context).getAll().keySet()) {
            if (key.startsWith("account:")) {
                accounts.add(key.substring("account:".length()));
            }
        }
        return accounts;
    }
}
