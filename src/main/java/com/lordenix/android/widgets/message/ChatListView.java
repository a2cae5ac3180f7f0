/*
 * Drives both gestures from onTouchEvent alone using raw screen Y. Refresh resizes a zero-height
 * header row in step with the finger, while load only adds up upward travel. On release the header
 * either snaps to the refresh height and calls onRefresh, or collapses. mRefreshing then blocks
 * further pulls until stopRefresh. Every event still goes on to ListView, so normal scrolling
 * keeps working.
 */
package com.lordenix.android.widgets.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Chat message list. With pull refresh enabled, pulling down at the top past a threshold shows a
 * spinner above the messages and asks the listener to refresh (load older messages) until
 * stopRefresh; with pull load enabled, pulling up at the bottom asks it to load more.
 */
public class ChatListView extends ListView {

    /**
     * The finger's distance divided by this is how far the header opens.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private final FrameLayout mHeader;
    private final ProgressBar mHeaderSpinner;
    private final int mRefreshHeight;
    private IXListViewListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing;
    /**
     * -1 means no previous point in this gesture.
     */
    private float mLastY = -1;
    /**
     * Upward finger travel in pixels during the current gesture.
     */
    private float mPulledUp;

    public ChatListView(Context context) {
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp in pixels, for example 96 at density 2. It is both the open height of the header
        // and the threshold that triggers a refresh.
        mRefreshHeight = (int) (48 * getResources().getDisplayMetrics().density);
        mHeader = new FrameLayout(context);
        mHeaderSpinner = new ProgressBar(context);
        // The spinner is two thirds of the header, for example 64px at density 2.
        int size = mRefreshHeight * 2 / 3;
        mHeader.addView(mHeaderSpinner, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        // Height 0 keeps the header invisible until it is pulled. These are AbsListView params
        // because the header is a list row.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so the header row does not act as a clickable item.
        addHeaderView(mHeader, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Disabling also closes a spinner that is already open.
            stopRefresh();
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /**
     * Closes the refresh spinner.
     */
    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Upward pulls can compute negative heights; these clamp to 0.
        lp.height = Math.max(height, 0);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPulledUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a gesture whose down event never reached this view; the first move then
                // yields a delta of 0.
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Opens only at the top. Once the header is open, upward moves also shrink it
                // through the same branch.
                if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
                        && (mHeader.getLayoutParams().height > 0 || deltaY > 0)) {
                    // The header follows the finger at 1/1.8 speed: a 90px move grows it by 50px.
                    setHeaderHeight((int) (mHeader.getLayoutParams().height + deltaY / OFFSET_RADIO));
                    // Keeps the list pinned to its first row while the header grows.
                    setSelection(0);
                } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // deltaY is negative when moving up, so subtracting it adds the travel.
                    mPulledUp -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPullRefreshEnable && !mRefreshing && mHeader.getLayoutParams().height > 0) {
                    // At density 2 this needs a 96px header, which takes about 173px of finger
                    // travel.
                    if (mHeader.getLayoutParams().height >= mRefreshHeight) {
                        mRefreshing = true;
                        setHeaderHeight(mRefreshHeight);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Fires once on release when upward travel divided by 1.8 reaches the refresh
                // height, which is also about 173px at density 2.
                if (mPullLoadEnable && mPulledUp / OFFSET_RADIO >= mRefreshHeight && mListener != null) {
                    mListener.onLoadMore();
                }
                // Upward travel is reset for each gesture.
                mPulledUp = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
