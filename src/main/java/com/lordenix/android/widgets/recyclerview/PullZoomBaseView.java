/*
 * Wraps one scrollable view of type T, built by the subclass in createWrapperView, in a vertical
 * LinearLayout and takes over touch events to stretch a header. onInterceptTouchEvent watches each
 * gesture and claims it once a mostly downward drag passes the touch slop while
 * isReadyForPullStart is true. onTouchEvent then turns the finger's travel into a negative
 * mScrollValue, and pullHeaderToZoom sets the header and zoom view heights from it. On release the
 * listener learns whether the pull reached mZoomEndDistance, and smoothScrollToTop animates
 * mScrollValue back to zero through the same pullHeaderToZoom. Nothing is intercepted until
 * setHeaderContainer has been called.
 */
package com.lordenix.android.widgets.recyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds a scrollable view whose header grows while it is pulled down from the top. Pulled far
 * enough, the release reports onPullZoomEnd, otherwise onPullZoomCancel; either way the header
 * then shrinks back to its height.
 */
public abstract class PullZoomBaseView<T extends View> extends LinearLayout {

    /**
     * The header grows by the finger's distance divided by this.
     */
    private static final float FRICTION = 2.0f;

    protected T mWrapperView;
    protected ViewGroup mHeaderContainer;
    protected View mZoomView;
    private OnPullZoomListener mOnPullZoomListener;
    /**
     * Minimum downward travel in pixels, from the platform's touch slop, before a drag counts as a
     * pull.
     */
    private final int mTouchSlop;
    /**
     * 50dp converted to pixels for this screen. A release with the header grown by at least this
     * much is reported as onPullZoomEnd.
     */
    private final int mZoomEndDistance;
    private float mInitTouchY;
    private float mInitTouchX;
    private boolean mIsBeingDragged;
    /**
     * Header height before any zoom, read on the first pull. -1 means not yet measured, and
     * switching to a different header container resets it so the new one gets measured.
     */
    private int mHeaderHeight = -1;
    /**
     * Zoom in pixels, zero or negative: -30 means the header is 30 pixels taller than
     * mHeaderHeight. It is kept after release so smoothScrollToTop knows where to animate from.
     */
    private int mScrollValue;
    private ValueAnimator mRestoreAnimator;

    public PullZoomBaseView(Context context) {
        this(context, null);
    }

    public PullZoomBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mZoomEndDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        mWrapperView = createWrapperView(context, attrs);
        addView(mWrapperView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createWrapperView(Context context, AttributeSet attrs);

    /**
     * Whether the wrapped view shows its top, so a downward pull zooms the header.
     */
    protected abstract boolean isReadyForPullStart();

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        mOnPullZoomListener = listener;
    }

    public void setHeaderContainer(ViewGroup headerContainer) {
        if (mHeaderContainer != headerContainer) {
            mHeaderContainer = headerContainer;
            mHeaderHeight = -1;
        }
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHeaderContainer == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitTouchX = ev.getX();
                mInitTouchY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mInitTouchY;
                float dx = ev.getX() - mInitTouchX;
                if (!mIsBeingDragged && dy > mTouchSlop && dy > Math.abs(dx) && isReadyForPullStart()) {
                    mIsBeingDragged = true;
                    // Measuring from the point where the drag was recognised keeps the header from
                    // jumping by the slop distance already travelled.
                    mInitTouchY = ev.getY();
                    // A new pull takes over from a header that is still shrinking back; left
                    // running, the animator would keep overwriting the height.
                    if (mRestoreAnimator != null) {
                        mRestoreAnimator.cancel();
                    }
                    if (mHeaderHeight < 0) {
                        mHeaderHeight = mHeaderContainer.getHeight();
                    }
                    if (mOnPullZoomListener != null) {
                        mOnPullZoomListener.onPullStart();
                    }
                }
                break;
        }
        // Returning true takes the rest of the gesture from the wrapped view, so later moves
        // arrive in onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Upward travel is clamped to zero and then divided by FRICTION. A finger 120
                // pixels below mInitTouchY gives min(-120, 0) / 2 = -60, so the header grows by 60
                // pixels.
                mScrollValue = Math.round(Math.min(mInitTouchY - ev.getY(), 0) / FRICTION);
                pullHeaderToZoom(mScrollValue);
                if (mOnPullZoomListener != null) {
                    mOnPullZoomListener.onPullZooming(mScrollValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                if (mOnPullZoomListener != null) {
                    // mScrollValue is negative, so its negation is the growth. If mZoomEndDistance
                    // is 100 pixels, -60 cancels and -110 ends.
                    if (-mScrollValue >= mZoomEndDistance) {
                        mOnPullZoomListener.onPullZoomEnd(mScrollValue);
                    } else {
                        mOnPullZoomListener.onPullZoomCancel();
                    }
                }
                smoothScrollToTop();
                return true;
        }
        return true;
    }

    /**
     * Sets the header to its height plus the pulled distance (newScrollValue is zero or less).
     */
    protected void pullHeaderToZoom(int newScrollValue) {
        if (mHeaderContainer == null || mHeaderHeight < 0) {
            return;
        }
        // Subtracting the non-positive value adds the pulled distance: height 300 and value -60
        // give 360.
        setHeight(mHeaderContainer, mHeaderHeight - newScrollValue);
        // A zoom view that is the container itself was already resized by the line above.
        if (mZoomView != null && mZoomView != mHeaderContainer) {
            setHeight(mZoomView, mHeaderHeight - newScrollValue);
        }
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Animates a zoomed header back to its height.
     */
    public void smoothScrollToTop() {
        // There is nothing to restore when no pull has moved the header.
        if (mHeaderContainer == null || mHeaderHeight < 0 || mScrollValue == 0) {
            return;
        }
        // Animates from the current zoom back to zero over 200 ms. Each frame writes mScrollValue,
        // so a pull that cancels the animator mid-way finds the field at the height shown.
        mRestoreAnimator = ValueAnimator.ofInt(mScrollValue, 0);
        mRestoreAnimator.setDuration(200);
        mRestoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mScrollValue = (Integer) animation.getAnimatedValue();
                pullHeaderToZoom(mScrollValue);
            }
        });
        mRestoreAnimator.start();
    }

    public interface OnPullZoomListener {
        void onPullZooming(float newScrollValue);

        void onPullZoomEnd(float newScrollValue);

        void onPullZoomCancel();

        void onPullStart();
    }
}
