package com.lordenix.util;

import java.util.regex.Pattern;

/** Input checks and media URLs of the old screens. */
public class ToolUtils {

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	/** A full URL stays as it is; a file key gets the media host. Empty stays empty. */
	public static String getHttpUrl(String url) {
		return StringUtils.getPicHttpUrl(url);
	}

	/**
	 * Adds a thumbnail directive to a media URL: type 1 is the 680x510 cover of a list item,
	 * type 2 the 150x150 icon. A URL that has a query already takes it after '|'.
	 */
	public static String getQNUrl(String url, int type) {
		if (isEmpty(url)) {
			return url;
		}
		String directive = type == 1 ? "imageView2/1/w/680/h/510" : "imageView2/1/w/150/h/150";
		return url + (url.contains("?") ? "|" : "?") + directive;
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String mobile) {
		return StringUtils.isMobileNO2(mobile);
	}

	/** Whether the text holds a Chinese character. */
	public static boolean isCN(String str) {
		return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
	}

	/** A nickname: 4 to 12 Chinese letters, Latin letters or digits. */
	public static boolean isUserName(String name) {
		return name != null && Pattern.matches("^[\u4e00-\u9fa5A-Za-z0-9]{4,12}$", name);
	}
}
