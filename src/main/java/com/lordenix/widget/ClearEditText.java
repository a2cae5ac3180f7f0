package com.lordenix.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old name of the search field with a clear mark; it is the main version's
 * {@link com.lordenix.android.widgets.ClearEditText}.
 */
public class ClearEditText extends com.lordenix.android.widgets.ClearEditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
