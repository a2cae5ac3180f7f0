/*
 * Records where each gesture starts and, on every move, compares the horizontal and vertical
 * distance from that start to decide whether ancestors may intercept. This runs in
 * dispatchTouchEvent before any child sees the event, and each event is still passed on unchanged.
 * Nothing happens until setChild_viewpager has been given a non-null pager.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds the home pages. A mostly horizontal drag is kept for the child pager: its ancestors are
 * told not to intercept it, so the scrolling header around it only takes vertical drags.
 */
public class DealViewPagerLayout extends RelativeLayout {

    private ViewPager child_viewpager;
    private float startX;
    private float startY;

    public DealViewPagerLayout(Context context) {
        super(context);
    }

    public DealViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealViewPagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChild_viewpager(ViewPager child_viewpager) {
        this.child_viewpager = child_viewpager;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (child_viewpager != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = ev.getX();
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = Math.abs(ev.getX() - startX);
                    float dy = Math.abs(ev.getY() - startY);
                    // Decided again on each move from the total offset: after 30 px across and 10
                    // px down, dx 30 > dy 10 blocks interception; a tie leaves it to the
                    // ancestors.
                    getParent().requestDisallowInterceptTouchEvent(dx > dy);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
