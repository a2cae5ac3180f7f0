package com.lordenix.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text helpers of the old screens: the main version's {@link com.lordenix.android.utils.StringUtils}
 * (isEmpty) and the request signature made after login.
 */
public class StringUtils extends com.lordenix.android.utils.StringUtils {

	/**
	 * Reads an int from a JSON value or text; null, "null" or anything not a whole number gives
	 * the default.
	 */
	public static int getInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * The key that requests carry as "signKey" after login or registration: member id, name,
	 * mobile and the time of login joined by '|'. The server checks that it starts with the
	 * member id of the request and that "sign" is {@link #getSign} of it.
	 */
	public static String getsignKey(int memberId, String memberName, String mobile, String time) {
		return memberId + "|" + (memberName == null ? "" : memberName) + "|"
				+ (mobile == null ? "" : mobile) + "|" + time;
	}

	/** The request signature: the MD5 of the signKey. */
	public static String getSign(String signKey) {
		return MD5(signKey);
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(str.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(str.hashCode());
		}
	}
}
