package com.lordenix.android.widgets.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView for use inside a {@link ParallaxScrollView}: it measures itself as tall as
 * all its rows, and the scroll view does the scrolling.
 */
public class ParallaxExpandableListView extends ExpandableListView {

    public ParallaxExpandableListView(Context context) {
        super(context);
    }

    public ParallaxExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
