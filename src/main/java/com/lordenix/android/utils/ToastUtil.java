package com.lordenix.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts. show() always adds a toast; showToast() replaces the one it showed before, so quick
 * repeats do not queue up.
 */
public class ToastUtil {

    private static Toast sToast;

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int stringId) {
        Toast.makeText(context, stringId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int stringId, int duration) {
        Toast.makeText(context, stringId, duration).show();
    }

    public static void showToast(Context context, String info) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_SHORT);
        sToast.show();
    }

    /** A toast showing the given view, centred. */
    public static void showConsumerToast(Context context, View view) {
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
