package org.elderen.client;

/** Log tags of the push client. */
public class LogUtil {

	private static final String PREFIX = "Elderen_";
	private static final int MAX_TAG_LENGTH = 23;

	/** "Elderen_" and the class's simple name, cut to the 23 characters Android allows. */
	public static String makeLogTag(Class<?> cls) {
		String tag = PREFIX + cls.getSimpleName();
		return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
	}
}
