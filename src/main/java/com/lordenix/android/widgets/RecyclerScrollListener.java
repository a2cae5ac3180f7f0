/*
 * Turns vertical scrolling into calls to hideContent and showContent, using a running distance
 * counted only in the direction that would change the current state.
 */
package com.lordenix.android.widgets;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private static final float HIDE_THRESHOLD = 150;
    private static final float SHOW_THRESHOLD = 100;
    int scrollDist = 0;
    private boolean isVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before the current dy is added: while visible, dy = 60 per call raises
        // scrollDist from 0 to 60, 120 and 180, and the next call sees 180 > 150, hides and resets
        // it. Scrolling the other way leaves the count unchanged, since dy is added only when its
        // sign matches the state.
        if (isVisible && scrollDist > HIDE_THRESHOLD) {
            hideContent();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -SHOW_THRESHOLD) {
            showContent();
            scrollDist = 0;
            isVisible = true;
        }
        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public abstract void hideContent();

    public abstract void showContent();
}
