package com.lordenix.android.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.utils.L;

/**
 * LinearLayoutManager that survives a layout pass started while the adapter's list is changed
 * without a matching notify call. RecyclerView then reports an inconsistency; the pass is dropped
 * and the next notify lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            L.e("WrapContentLinearLayoutManager", "inconsistent adapter: " + e.getMessage());
        }
    }
}
