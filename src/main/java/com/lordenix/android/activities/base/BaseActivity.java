package com.lordenix.android.activities.base;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.UserUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens: analytics of each screen's visits, the translucent status bar and
 * the login check.
 */
public class BaseActivity extends AppCompatActivity {

    /** True while a finger is on the screen's list; set by the list's touch listener. */
    protected boolean isInTouch = false;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Makes the status bar translucent on API 19 and 20 (later versions colour it from the theme)
     * and keeps the content below it. Call after setContentView.
     */
    public void setImmerseLayout() {
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            if (content != null && content.getChildCount() > 0) {
                content.getChildAt(0).setFitsSystemWindows(true);
            }
        }
    }

    /**
     * True for a logged-in member; otherwise the login dialog opens and this returns false.
     */
    public boolean isLogin() {
        if (UserUtil.isLogin()) {
            return true;
        }
        GoPageUtil.jumpToLogin(this);
        return false;
    }
}
