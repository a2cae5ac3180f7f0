package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the app's variant of Android-PullToRefresh's scroll view (not the library): the
 * post detail screen's pull-to-refresh ScrollView, the same as PullToRefreshScrollView.
 */
public class PullToRefreshScrollView2 extends PullToRefreshScrollView {

    public PullToRefreshScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
