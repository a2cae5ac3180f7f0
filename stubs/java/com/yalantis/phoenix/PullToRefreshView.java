package com.yalantis.phoenix;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Stand-in for the Phoenix pull-to-refresh view (not the library, which no registry serves): the
 * support library's SwipeRefreshLayout does the work. Pulling its one child down past the trigger
 * calls onRefresh; setRefreshing(boolean) only shows or hides the indicator.
 */
public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
