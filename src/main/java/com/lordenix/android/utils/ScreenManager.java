package com.lordenix.android.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The open screens of the picture-template tool (AutoStackBaseActivity), so that its exit button
 * can close them all.
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /** Finishes every screen on the stack. */
    public void popAllActivities() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
