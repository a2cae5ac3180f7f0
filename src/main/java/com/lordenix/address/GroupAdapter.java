/*
 * An adapter over a fixed array of names, where setSelectedPosition picks one row to paint white
 * and every other row light gray, refreshing the list each time.
 */
package com.lordenix.address;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The left list of a picker (provinces, game networks); the chosen one is marked. */
public class GroupAdapter extends BaseAdapter {

	private final Context context;
	private final String[] names;
	/**
	 * -1 matches no row, so nothing is marked until the first choice.
	 */
	private int selectedPosition = -1;

	public GroupAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names == null ? new String[0] : names;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public String getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
		view.setText(names[position]);
		// The colour is set on every bind, not only on the selected row, because recycled views
		// keep the last colour they were given.
		view.setBackgroundColor(position == selectedPosition ? Color.WHITE : Color.parseColor("#EEEEEE"));
		return view;
	}
}
