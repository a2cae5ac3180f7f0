/*
 * Callbacks through which a scrolling view reports scroll changes, touch down, touch up or cancel,
 * and a pull-up.
 */
package com.lordenix.android.widgets.observableScrollView;

/**
 * 滑动监听回调接口，所有的滑动控件都可以通过这个接口将时间传递
 */
public interface ObservableScrollViewCallbacks {
    public void onScrollChanged(int dy, boolean dragging, boolean firstScroll);

    public void onDownMotionEvent();

    public void onUpOrCancelMotionEvent(ScrollState scrollState);

    //动画上滑到头部的事件回调
    public void onPullUp();
}
