/*
 * Holds one launchable app's name, package, icon, start intent and click count. match lets the
 * search filter find it by name, and compareTo orders apps by click count.
 */
package com.lordenix.android.tool.recorder.models;

import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.lordenix.android.tool.recorder.widgets.searchView.SearchItem;

/**
 * A launchable app offered for recording. Apps clicked more often sort first.
 */
public class AppInfo implements SearchItem, Comparable<AppInfo> {

    private String appName;
    private String packageName;
    private Drawable appIcon;
    private Intent startIntent;
    private int clickCount;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public Intent getStartIntent() {
        return startIntent;
    }

    public void setStartIntent(Intent startIntent) {
        this.startIntent = startIntent;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    /**
     * The search text matches anywhere in the app name, ignoring case.
     */
    @Override
    public boolean match(CharSequence constraint) {
        // A null name never matches. Otherwise "cam" matches "Camera", because both sides are
        // lowercased before the substring test.
        return appName != null && appName.toLowerCase().contains(constraint.toString().toLowerCase());
    }

    @Override
    public int compareTo(AppInfo another) {
        // Sorts in descending order: with 5 clicks here and 2 in another, the result is -3, so
        // this app comes first.
        return another.clickCount - clickCount;
    }
}
