/*
 * Registers QQ, QZone, WeChat and WeChat Moments with the Umeng social SDK, using the app ids and
 * keys in Constants; each method builds its handlers and adds them to the SDK, so those platforms
 * are known to it once a screen calls the method.
 */
package com.lordenix.activity;

import android.app.Activity;

import com.lordenix.config.Constants;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/** Base of the account screens: registers QQ, QZone, WeChat and WeChat Moments with Umeng. */
public class BaseThirdLoginActivity extends BaseCommonActivity {

	public void addQZoneQQPlatform(Activity activity) {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, Constants.QZone_appId, Constants.QZone_appKey);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, Constants.QZone_appId, Constants.QZone_appKey);
		qZoneSsoHandler.addToSocialSDK();
	}

	public void addWXPlatform(Activity activity) {
		UMWXHandler wxHandler = new UMWXHandler(activity, Constants.WXPlatform_appId, Constants.WXPlatform_appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, Constants.WXPlatform_appId, Constants.WXPlatform_appSecret);
		// This handler uses the same id and secret as the chat handler above; only
		// setToCircle(true) makes it the Moments target.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
}
