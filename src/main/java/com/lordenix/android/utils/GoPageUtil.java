package com.lordenix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordenix.android.activities.fragments.LoginDialogFragment;

/**
 * Opens screens, and the login dialog.
 */
public class GoPageUtil {

    public static void jumpToActivity(Context context, Class<?> cls) {
        jumpToActivity(context, cls, new Intent());
    }

    public static void jumpToActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        jumpToActivity(context, cls, intent);
    }

    public static void jumpToActivity(Context context, Class<?> cls, Intent intent) {
        intent.setClass(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void jumpToLogin(Context context) {
        jumpToLogin(context, null);
    }

    /**
     * Shows the login dialog over the screen. After a login it posts message on EventBus, so the
     * screen can finish what asked for the login. Only one login dialog is shown at a time.
     */
    public static void jumpToLogin(Context context, String message) {
        if (HomeDataHolder.ifShowLoginDialog || !(context instanceof AppCompatActivity)) {
            return;
        }
        AppCompatActivity activity = (AppCompatActivity) context;
        if (activity.isFinishing()) {
            return;
        }
        HomeDataHolder.ifShowLoginDialog = true;
        LoginDialogFragment dialog = LoginDialogFragment.newInstance();
        dialog.setMessage(message);
        dialog.show(activity.getSupportFragmentManager(), "login");
    }
}
