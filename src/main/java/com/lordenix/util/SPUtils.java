package com.lordenix.util;

import android.content.Context;

/**
 * The app's SharedPreferences as the old screens use them: get and put are the main version's
 * ({@link com.lordenix.android.utils.SPUtils}, the same file), clear empties it on logout.
 */
public class SPUtils extends com.lordenix.android.utils.SPUtils {

	/** Removes every value, as on logout. */
	public static void clear(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
	}
}
