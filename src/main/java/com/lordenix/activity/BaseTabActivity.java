package com.lordenix.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Base of the list screens that switch to a neighbour by a sideways swipe: every touch passes
 * a gesture detector, and a screen reacts in onFling.
 */
public class BaseTabActivity extends BaseCommonActivity implements GestureDetector.OnGestureListener {

	/** How far, in pixels, a swipe must go to switch screens. */
	protected static final int FLING_MIN_DISTANCE = 120;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gestureDetector = new GestureDetector(this, this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
