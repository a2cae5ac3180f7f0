package com.lordenix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the old screens: the main version's {@link com.lordenix.android.utils.TimeUtils}
 * (convert_before, how long ago) and the full date and time.
 */
public class TimeUtils extends com.lordenix.android.utils.TimeUtils {

	/** A time in milliseconds as "yyyy-MM-dd HH:mm". */
	public static String parseTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
