package com.lordenix.android.tool.recorder.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import com.lordenix.android.utils.L;

import java.lang.reflect.Method;

/**
 * MIUI keeps its own switch for floating windows, an app op that the recorder's overlays need.
 */
public class MIUIUtils {

    /**
     * AppOpsManager.OP_SYSTEM_ALERT_WINDOW, hidden from the SDK.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isMIUI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True off MIUI and before API 19, which has no app ops. On MIUI it is the op's state; a
     * failed lookup counts as not allowed.
     */
    public static boolean isMiuiFloatWindowOpAllowed(Context context) {
        if (!isMIUI() || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            Object mode = checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
            return AppOpsManager.MODE_ALLOWED == (Integer) mode;
        } catch (Exception e) {
            L.e("MIUIUtils", "checkOp failed: " + e);
            return false;
        }
    }
}
