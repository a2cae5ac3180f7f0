package com.lordenix.address;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

/**
 * Picker for the game area: a network on the left, its areas on the right. The area's name
 * goes into the text view.
 */
public class SelectGameAreaPopupWindows extends SelectAreaPopupWindows {

	public SelectGameAreaPopupWindows(Context context, View parent, Activity activity, String[] networks,
			Map<String, String[]> areaMap, TextView target) {
		super(context, parent, activity, networks, areaMap, null, target);
	}

	@Override
	protected String describe(String group, String child, String name) {
		return name;
	}
}
