/*
 * Lets a horizontal scroller sit inside another scrolling parent by deciding, per gesture, whether
 * the parent may intercept touches. A down event records startX and blocks parent interception;
 * each move compares the finger against startX and the scroll position of the first child; up or
 * cancel hand control back to the parent.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.lordenix.android.utils.L;
import com.lordenix.android.utils.MathUtils;

public class DealHorizontalScrollView extends HorizontalScrollView {

	private static final int SWIPE_MIN_DISTANCE = 5;

	float startX;

	/**
	 * Read once at construction, before any child is added, and refreshed from getChildAt(0) on
	 * every move event.
	 */
	View childView = this.getChildAt(0);

	public DealHorizontalScrollView(Context context) {
		super(context);
	}

	public DealHorizontalScrollView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public DealHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Keeps the parent from intercepting touches while this view can still scroll,
	 * and takes the gesture itself once it is scrolled to an edge in the swipe direction.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean consume = false;

		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			startX = ev.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			childView = this.getChildAt(0);
			// Movement under SWIPE_MIN_DISTANCE pixels from the down point releases the parent and
			// defers to the normal scroller logic.
			if (MathUtils.abs(startX - ev.getX()) < SWIPE_MIN_DISTANCE) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return super.onInterceptTouchEvent(ev);
			}

			if (startX == ev.getX()) {
				if (this.getScrollX() == 0 || childView != null	&& childView.getMeasuredWidth() <= this.getScrollX() + this.getWidth()) {
					getParent().requestDisallowInterceptTouchEvent(false);
					return super.onInterceptTouchEvent(ev);
				}
			} else if (startX > ev.getX()) {
				// Example: child width 1000, scrollX 700 and view width 300 give 1000 <= 1000, so
				// a right-to-left swipe at the right edge is intercepted here.
				if (childView != null && childView.getMeasuredWidth() <= this.getScrollX() + this.getWidth()) {
					L.e("里层viewpager已经是最后一页，手指从右往左滑");
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			} else if (startX < ev.getX()) {
				if (this.getScrollX() == 0) {
					L.e("里层viewpager已经是第一页，手指从左往右滑");
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
			} else {
				L.e("else");
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
		default:
			break;
		}
		
		consume = super.onInterceptTouchEvent(ev);
		
		return consume;
	}

}
