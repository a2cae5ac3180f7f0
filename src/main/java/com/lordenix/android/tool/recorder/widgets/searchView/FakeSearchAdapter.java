/*
 * Filters a list of SearchItem entries in place for an adapter-backed view. The filter matches
 * against a snapshot taken at construction, then writes the results back into the live items list
 * that getCount and getItem read.
 */
package com.lordenix.android.tool.recorder.widgets.searchView;

import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

public abstract class FakeSearchAdapter<T extends SearchItem> extends BaseAdapter implements Filterable {
	/**
	 * Filtering always reads from this snapshot, so narrowing and then widening a query brings
	 * back entries that were dropped earlier; later changes to items are not reflected here.
	 */
	private final List<T> shallowCopy;
    private final Filter filter = new FakeSearchFilter();

    protected final List<T> items;

    public FakeSearchAdapter(List<T> items) {
    	// items keeps the list passed in, not a copy, so publishing results clears and refills the
    	// caller's list.
    	this.items = items;
        shallowCopy = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    class FakeSearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint returns the whole snapshot; for example, clearing the
            // query "ab" shows every entry again.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = shallowCopy;
                filterResults.count = shallowCopy.size();
            } else {
                List<T> values = new ArrayList<>();
                for (T item : shallowCopy) {
                    if (item.match(constraint)) {
                        values.add(item);
                    }
                }
                filterResults.count = values.size();
                filterResults.values = values;
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // items is cleared before refilling; with zero matches it stays empty and the data set
            // is reported invalidated instead of changed.
            items.clear();
            if (filterResults.count == 0) {
                notifyDataSetInvalidated();
            } else {
                items.addAll((List<T>) filterResults.values);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id.
        return Long.MIN_VALUE;
    }
}
