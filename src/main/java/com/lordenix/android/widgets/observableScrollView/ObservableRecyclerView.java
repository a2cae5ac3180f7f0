/*
 * Computes a scroll offset in onScrollChanged by summing remembered row heights above the first
 * visible child, then pushes it to every callback along with first-scroll and dragging flags.
 * Touch handling starts in onInterceptTouchEvent, which resets per-gesture state on each down. It
 * continues in onTouchEvent, which reports at most one pull-up per gesture and hands downward
 * drags at the top to an optional interception view group. Callback lists are copied before each
 * dispatch, so a callback can add or remove itself mid-dispatch.
 */
package com.lordenix.android.widgets.observableScrollView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

/**
 * RecyclerView with header and footer views that reports its vertical scroll position, its touch
 * gestures and upward pulls to {@link ObservableScrollViewCallbacks}.
 */
public class ObservableRecyclerView extends FamiliarRecyclerView implements Scrollable {

    /**
     * Dispatch follows registration order; the add methods reject null and duplicates.
     */
    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<>();
    /**
     * Height of each item seen so far, by adapter position, to add up the rows above the first
     * visible one.
     */
    private final SparseIntArray mChildrenHeights = new SparseIntArray();
    /**
     * Last computed offset in pixels, returned by getCurrentScrollY.
     */
    private int mScrollY;
    private int mPrevScrollY;
    /**
     * Direction of the latest scroll step, reported on up or cancel.
     */
    private ScrollState mScrollState = ScrollState.STOP;
    /**
     * True from a down event until the first scroll report after it.
     */
    private boolean mFirstScroll;
    private boolean mDragging;
    /**
     * Raw screen Y of the down event, the baseline for detecting a pull-up.
     */
    private float mDownY;
    /**
     * Ensures onPullUp fires at most once per gesture.
     */
    private boolean mPullUpDispatched;
    private int mTouchSlop;
    private ViewGroup mTouchInterceptionViewGroup;
    /**
     * True while the interception group is receiving the forwarded drag.
     */
    private boolean mIntercepted;
    /**
     * Raw Y of the previous move, used to tell downward motion from upward.
     */
    private float mPrevMoveY;

    public ObservableRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Minimum upward travel in pixels before a pull-up counts, scaled for the display.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Without listeners or rows there is nothing to compute or report.
        if (mCallbacks.isEmpty() || getChildCount() == 0) {
            return;
        }
        // Records the height of every row on screen, so later offsets use real heights once a row
        // has been seen.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = getChildAdapterPosition(child);
            if (position != NO_POSITION) {
                mChildrenHeights.put(position, child.getHeight());
            }
        }
        View first = getChildAt(0);
        int firstPosition = getChildAdapterPosition(first);
        // A first child with no adapter position gives no basis for an offset, so the previous
        // value stays.
        if (firstPosition == NO_POSITION) {
            return;
        }
        int heightAbove = 0;
        for (int p = 0; p < firstPosition; p++) {
            // Rows never laid out are taken to be as tall as the first visible one.
            heightAbove += mChildrenHeights.get(p, first.getHeight());
        }
        // For example, with the first visible row at position 3, rows 100px tall, top at -40 and
        // no padding, the offset is 300 + 40 = 340.
        mScrollY = heightAbove - first.getTop() + getPaddingTop();
        for (ObservableScrollViewCallbacks callbacks : new ArrayList<>(mCallbacks)) {
            callbacks.onScrollChanged(mScrollY, mFirstScroll, mDragging);
        }
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        // UP means the offset grew, so 340 after 300 gives UP; an unchanged offset gives STOP.
        if (mPrevScrollY < mScrollY) {
            mScrollState = ScrollState.UP;
        } else if (mScrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        } else {
            mScrollState = ScrollState.STOP;
        }
        mPrevScrollY = mScrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // dragging stays true until up or cancel.
            mFirstScroll = mDragging = true;
            mPullUpDispatched = false;
            mIntercepted = false;
            // The down event is read here because onInterceptTouchEvent sees it even when a child
            // handles the touch, whereas onTouchEvent may not.
            mDownY = mPrevMoveY = ev.getRawY();
            for (ObservableScrollViewCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                callbacks.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (mIntercepted) {
                    forwardToInterceptionViewGroup(ev, ev.getActionMasked());
                    mIntercepted = false;
                }
                for (ObservableScrollViewCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                    callbacks.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getRawY();
                // Raw Y falling means the finger moved up. With a slop of 24, a down at 800 and a
                // move to 770 gives 30 > 24, which counts as a pull-up.
                if (!mPullUpDispatched && mDownY - y > mTouchSlop) {
                    mPullUpDispatched = true;
                    for (ObservableScrollViewCallbacks callbacks : new ArrayList<>(mCallbacks)) {
                        callbacks.onPullUp();
                    }
                }
                // The list can scroll no further up and the finger is moving down; an unchanged Y
                // keeps an interception that is already running.
                boolean pullingDownAtTop = !canScrollVertically(-1)
                        && (y > mPrevMoveY || (mIntercepted && y == mPrevMoveY));
                // Updated before the forwarding branch so that the next move compares against this
                // one.
                mPrevMoveY = y;
                if (mTouchInterceptionViewGroup != null) {
                    if (pullingDownAtTop) {
                        // The list cannot move further down: the interception group takes the
                        // drag, starting with a down event of its own.
                        if (!mIntercepted) {
                            mIntercepted = true;
                            forwardToInterceptionViewGroup(ev, MotionEvent.ACTION_DOWN);
                        }
                        forwardToInterceptionViewGroup(ev, MotionEvent.ACTION_MOVE);
                        // Skipping super keeps the list itself from scrolling while the group
                        // drags.
                        return true;
                    } else if (mIntercepted) {
                        // Moving up again: the group's drag ends and the list scrolls.
                        mIntercepted = false;
                        forwardToInterceptionViewGroup(ev, MotionEvent.ACTION_UP);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void forwardToInterceptionViewGroup(MotionEvent ev, int action) {
        // The copy gets the new action and is moved from screen coordinates into the group's own
        // coordinates, leaving the original event untouched; the copy is recycled after delivery.
        int[] location = new int[2];
        mTouchInterceptionViewGroup.getLocationOnScreen(location);
        MotionEvent event = MotionEvent.obtainNoHistory(ev);
        event.setAction(action);
        event.setLocation(ev.getRawX() - location[0], ev.getRawY() - location[1]);
        mTouchInterceptionViewGroup.onTouchEvent(event);
        event.recycle();
    }

    @Override
    public int getCurrentScrollY() {
        return mScrollY;
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Replaces all callbacks; null leaves none.
        mCallbacks.clear();
        if (listener != null) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        if (listener != null && !mCallbacks.contains(listener)) {
            mCallbacks.add(listener);
        }
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        mCallbacks.clear();
    }

    /**
     * Scrolls so that y pixels of the list lie above the top edge, counting every row as tall as
     * the first one on screen.
     */
    @Override
    public void scrollVerticallyTo(int y) {
        // Needs a laid-out first row and a LinearLayoutManager; otherwise nothing happens.
        View first = getChildAt(0);
        if (first == null || first.getHeight() == 0 || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // The quotient picks the row and the remainder becomes a negative offset: y 250 with 100px
        // rows scrolls to position 2 at offset -50.
        int rowHeight = first.getHeight();
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(y / rowHeight, -(y % rowHeight));
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        // While null, onTouchEvent forwards nothing and the list scrolls normally.
        mTouchInterceptionViewGroup = viewGroup;
    }
}
