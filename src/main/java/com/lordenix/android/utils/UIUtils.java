package com.lordenix.android.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The screen size, read once from a screen and then shared, and margins set in code.
 */
public class UIUtils {

    private static int width;
    private static int height;

    /** Reads the screen size; later calls read it again only when refresh is true. */
    public static void initDisplayMetrics(Activity activity, WindowManager windowManager, boolean refresh) {
        if (width == 0 || refresh) {
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
    }

    public static int getWidth() {
        return width;
    }

    public static int getHeight() {
        return height;
    }

    public static void setViewMarginSize(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }
}
