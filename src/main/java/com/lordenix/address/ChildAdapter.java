/*
 * An adapter whose list can be swapped with setData; each row is a recycled or newly inflated
 * simple_list_item_1 TextView showing the name at that position.
 */
package com.lordenix.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The right list of a picker: the cities, districts or areas of the chosen entry. */
public class ChildAdapter extends BaseAdapter {

	private final Context context;
	private String[] names = new String[0];

	public ChildAdapter(Context context) {
		this.context = context;
	}

	public void setData(String[] names) {
		// A null array becomes an empty one, so getCount still works when a group has no entry in
		// the map; notifyDataSetChanged makes the list redraw with the new names.
		this.names = names == null ? new String[0] : names;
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
		return view;
	}
}
