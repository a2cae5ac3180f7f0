package com.lordenix.android.widgets.searchview;

import com.lordenix.android.tool.recorder.widgets.searchView.SearchItem;

import java.util.List;

/**
 * The filtering list adapter of the search box; the work is done by the one in the recorder's
 * searchView package.
 */
public abstract class FakeSearchAdapter<T extends SearchItem>
        extends com.lordenix.android.tool.recorder.widgets.searchView.FakeSearchAdapter<T> {

    public FakeSearchAdapter(List<T> items) {
        super(items);
    }
}
