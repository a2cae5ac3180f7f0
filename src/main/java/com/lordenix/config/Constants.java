package com.lordenix.config;

/** Settings of the old screens. */
public class Constants {

	/** Where the camera writes the picture being taken for the avatar. */
	public static String mUploadPhotoPath;

	/** The QQ app id is the main version's; its key and the WeChat keys are not in the tree. */
	public static final String QZone_appId = com.lordenix.android.application.Constants.QZone_appId;
	public static final String QZone_appKey = "";
	public static final String WXPlatform_appId = "";
	public static final String WXPlatform_appSecret = "";

	/** Umeng event ids of a login and a registration. */
	public static final String UM_login = "login";
	public static final String UM_Register = "register";
}
