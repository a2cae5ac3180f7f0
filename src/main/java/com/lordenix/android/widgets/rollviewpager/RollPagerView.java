/*
 * Drives the rolling with one Runnable posted on the view's own handler: each run advances the
 * page and posts itself again after ROLL_DELAY. scheduleRoll removes any pending run before
 * posting, so at most one is queued, and it posts nothing while the view is detached. Attaching,
 * setting an adapter and lifting a finger each restart the four-second wait.
 */
package com.lordenix.android.widgets.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that turns to the next page on its own every few seconds, back to the first after
 * the last. A finger on it holds the rolling until it is lifted.
 */
public class RollPagerView extends ViewPager {

    private static final long ROLL_DELAY = 4000;

    private final Runnable mRollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // With 3 pages, page 2 gives (2 + 1) % 3 = 0, which returns to the first page.
                int next = (getCurrentItem() + 1) % adapter.getCount();
                // The wrap back to page 0 jumps without animation instead of sliding back across
                // every page.
                setCurrentItem(next, next != 0);
            }
            scheduleRoll();
        }
    };

    public RollPagerView(Context context) {
        super(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        scheduleRoll();
    }

    private void scheduleRoll() {
        // Removing first means a repeated call restarts the wait instead of queueing a second run.
        removeCallbacks(mRollTask);
        if (getWindowToken() != null) {
            postDelayed(mRollTask, ROLL_DELAY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(mRollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleRoll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleRoll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mRollTask);
        super.onDetachedFromWindow();
    }
}
