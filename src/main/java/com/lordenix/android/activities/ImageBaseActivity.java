package com.lordenix.android.activities;

import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.QueryDynamic;

/**
 * Base of the full-screen image and video viewer. A subclass sets its content view, then runs
 * findID() to look up its views, Listener() to wire them and InData() to read its extras and
 * fill them, calling super in each.
 */
public class ImageBaseActivity extends BaseActivity {

    /**
     * The item the viewer currently shows.
     */
    protected QueryDynamic dynamicInfo;

    public void findID() {
    }

    public void Listener() {
    }

    public void InData() {
    }
}
