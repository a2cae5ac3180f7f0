package com.lordenix.dailog;

import android.app.Activity;
import android.content.Context;

/**
 * The old name of the confirmation dialog; the dialog and its Builder are the main version's
 * {@link com.lordenix.android.widgets.CustomDialog}.
 */
public class CustomDialog extends com.lordenix.android.widgets.CustomDialog {

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * A screen shown inside a tab has no window of its own; dialogs go to the activity that
	 * holds the tabs.
	 */
	public static Context getWindowContext(Context context) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}
}
