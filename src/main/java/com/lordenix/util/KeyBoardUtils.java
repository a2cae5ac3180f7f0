package com.lordenix.util;

import android.content.Context;
import android.widget.EditText;

/**
 * The soft keyboard for a field: the main version's {@link com.lordenix.android.utils.KeyBoardUtils},
 * where closing also takes the case of no field having been edited yet.
 */
public class KeyBoardUtils extends com.lordenix.android.utils.KeyBoardUtils {

	/** A null field (nothing edited yet) leaves the keyboard as it is. */
	public static void closeKeybord(EditText editText, Context context) {
		if (editText != null) {
			com.lordenix.android.utils.KeyBoardUtils.closeKeybord(editText, context);
		}
	}
}
