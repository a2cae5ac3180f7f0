package com.lordenix.address;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordenix.android.R;

import java.util.Map;

/**
 * Picker for the home address, shown at the bottom as soon as it is made: a province on the
 * left, then its city (and the city's district, where the data has districts) on the right.
 * The choice goes into the text view as "province city [district]".
 */
public class SelectAreaPopupWindows extends PopupWindow {

	private final Map<String, String[]> childMap;
	private final Map<String, String[]> thirdMap;
	private final TextView target;
	private final ChildAdapter childAdapter;
	private String group;
	private String child;

	public SelectAreaPopupWindows(Context context, View parent, Activity activity, String[] groups,
			Map<String, String[]> childMap, Map<String, String[]> thirdMap, TextView target) {
		super(context);
		this.childMap = childMap;
		this.thirdMap = thirdMap;
		this.target = target;
		View view = LayoutInflater.from(context).inflate(R.layout.select_area_popupwindows, null);
		ListView groupListView = (ListView) view.findViewById(R.id.lv_area_group);
		ListView childListView = (ListView) view.findViewById(R.id.lv_area_child);
		final GroupAdapter groupAdapter = new GroupAdapter(context, groups);
		childAdapter = new ChildAdapter(context);
		groupListView.setAdapter(groupAdapter);
		childListView.setAdapter(childAdapter);
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				groupAdapter.setSelectedPosition(position);
				group = groupAdapter.getItem(position);
				child = null;
				childAdapter.setData(SelectAreaPopupWindows.this.childMap.get(group));
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				String name = childAdapter.getItem(position);
				String[] third = child == null && SelectAreaPopupWindows.this.thirdMap != null
						? SelectAreaPopupWindows.this.thirdMap.get(name) : null;
				if (third != null && third.length > 0) {
					child = name;
					childAdapter.setData(third);
					return;
				}
				SelectAreaPopupWindows.this.target.setText(describe(group, child, name));
				dismiss();
			}
		});
		view.findViewById(R.id.layout_select_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/** The text for the choice; child is null when the chosen entry had no third level. */
	protected String describe(String group, String child, String name) {
		return child == null ? group + " " + name : group + " " + child + " " + name;
	}
}
