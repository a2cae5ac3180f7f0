package com.lordenix.android.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordenix.android.utils.L;

/**
 * GridLayoutManager that survives a layout pass started while the adapter's list is changed
 * without a matching notify call, like WrapContentLinearLayoutManager.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            L.e("WrapContentGridLayoutManager", "inconsistent adapter: " + e.getMessage());
        }
    }
}
