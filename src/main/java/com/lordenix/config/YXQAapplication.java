package com.lordenix.config;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.model.UserInfo;
import com.lordenix.util.SPUtils;

/**
 * The application as the old screens see it: the logged-in member and the notification
 * settings, read from SPUtils at start and written back by SettingNoticeActivity. It is the
 * main version's application with these fields added, so the manifest names this class.
 */
public class YXQAapplication extends YXQApplication {

	public UserInfo userInfo = new UserInfo();

	/** Unread messages, shown on the message tab. */
	public int notification_ReceiveNewMessage_Nums = 0;

	public boolean notification_ReceiveNewMessage;
	public boolean notification_DisplaysMessageDetails;
	public boolean notification_Sound;
	public boolean notification_Shake;
	public boolean notification_ChatMessages;
	public boolean notification_WriteBack;

	@Override
	public void onCreate() {
		super.onCreate();
		notification_ReceiveNewMessage = (Boolean) SPUtils.get(this, "notification_ReceiveNewMessage", true);
		notification_DisplaysMessageDetails = (Boolean) SPUtils.get(this, "notification_DisplaysMessageDetails", true);
		notification_Sound = (Boolean) SPUtils.get(this, "notification_Sound", true);
		notification_Shake = (Boolean) SPUtils.get(this, "notification_Shake", true);
		notification_ChatMessages = (Boolean) SPUtils.get(this, "notification_ChatMessages", true);
		notification_WriteBack = (Boolean) SPUtils.get(this, "notification_WriteBack", true);
	}
}
