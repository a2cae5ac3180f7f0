package com.lordenix.android.activities.base;

/**
 * Minimum representation for a view that has SwipeRefreshLayout
 */
public interface ISwipeRefreshView {
    /**
     * Start and stop the swipe-refresh indicator of the implementing view.
     */
    public void showRefresh();
    public void hideRefresh();
}
