/*
 * A list view that watches vertical touch gestures and calls PullUpCallback.onPullUp when the
 * finger moves upward. A down event seen during interception resets the gesture state. Each later
 * move compares its Y with the down position and with the previous move. Nothing is tracked while
 * no callback is set.
 */
package com.lordenix.android.widgets.observableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;

/**
 * 监听用户的滑动动作
 */
public class PullUpRecycleView extends FamiliarRecyclerView {
    /**
     * When null, all gesture tracking is skipped and events pass straight to the superclass.
     */
    PullUpCallback mCallbacks;

    public PullUpRecycleView(Context context) {
        super(context);
    }

    public PullUpRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullUpRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPullUpCallback(PullUpCallback callback) {
        mCallbacks = callback;
    }

    boolean mDragging;
    boolean mIntercepted;
    boolean mFirstScroll;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = true;
                    mFirstScroll = true;
                    scrollUpEventDispatched = false;
                    initY = ev.getY();
                    diffY = 0;
                    mPrevMoveEvent = null;
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private MotionEvent mPrevMoveEvent;
    float diffY = 0,initY = 0;
    /**
     * Read from application resources when the view is created, so the application instance must
     * already exist.
     */
    int moveSlop = (int) YXQApplication.getInstance().getResources().getDimension(R.dimen.scroll_up_distance_slop);//滑动偏差
    boolean scrollUpEventDispatched = false;//是否发出回调

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIntercepted = false;
                    mDragging = false;
                    // A gesture whose last move went upward but never passed the slop still
                    // reports a pull-up once on release.
                    if(diffY < 0 && !scrollUpEventDispatched){
                        dispatchOnScrollUpMotionEvent();
                        scrollUpEventDispatched = true;
                    }
                    diffY = 0;
                    initY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(mPrevMoveEvent == null){
                        // On the first move of a gesture, the event is compared with itself, giving diffY
                        // 0.
                        mPrevMoveEvent = ev;
                    }
                    diffY = ev.getY() - mPrevMoveEvent.getY();
                    // A copy is kept because the framework may reuse the incoming event object
                    // after this call returns.
                    mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);

                    // moved up further than the slop since the down event
                    if(mPrevMoveEvent.getY() - initY < -moveSlop){
                        dispatchOnScrollUpMotionEvent();
                        scrollUpEventDispatched = true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    void dispatchOnScrollUpMotionEvent() {
        mCallbacks.onPullUp();
    }

    public interface PullUpCallback {
        public void onPullUp();
    }
}
