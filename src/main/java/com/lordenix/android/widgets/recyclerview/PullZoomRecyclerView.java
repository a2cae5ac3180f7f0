/*
 * Supplies an ObservableRecyclerView as the wrapped view of the pull-to-zoom base and passes the
 * adapter and layout manager through to it. A pull may start only while the list cannot scroll
 * further up.
 */
package com.lordenix.android.widgets.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;

/**
 * Pull-to-zoom around an ObservableRecyclerView, whose first header is the zoomed header.
 */
public class PullZoomRecyclerView extends PullZoomBaseView<ObservableRecyclerView> {

    public PullZoomRecyclerView(Context context) {
        super(context);
    }

    public PullZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableRecyclerView createWrapperView(Context context, AttributeSet attrs) {
        // The attrs given to this view are not forwarded, so the list is built with default
        // attributes.
        return new ObservableRecyclerView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        // canScrollVertically(-1) is false once the list has reached its top, which is when a
        // downward drag may zoom.
        return !mWrapperView.canScrollVertically(-1);
    }

    public ObservableRecyclerView getObservableRecyclerView() {
        return mWrapperView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mWrapperView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mWrapperView.setLayoutManager(layoutManager);
    }
}
