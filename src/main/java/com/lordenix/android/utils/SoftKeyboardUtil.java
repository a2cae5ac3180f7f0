package com.lordenix.android.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard opens or closes, from the change of the window's visible
 * area.
 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        /**
         * @param softKeybardHeight the height of the screen the keyboard covers, status bar
         *                          included
         */
        void onSoftKeyBoardChange(int softKeybardHeight, boolean visible);
    }

    public static void observeSoftKeyboard(Activity activity, final OnSoftKeyboardChangeListener listener) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int previousHeight = -1;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int rootHeight = decorView.getRootView().getHeight();
                int keyboardHeight = rootHeight - (rect.bottom - rect.top);
                if (keyboardHeight != previousHeight) {
                    // A keyboard takes more than a fifth of the screen; bars alone take less.
                    boolean visible = keyboardHeight > rootHeight / 5;
                    listener.onSoftKeyBoardChange(keyboardHeight, visible);
                }
                previousHeight = keyboardHeight;
            }
        });
    }
}
