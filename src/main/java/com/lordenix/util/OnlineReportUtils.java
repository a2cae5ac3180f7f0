/*
 * Reports the user as online by sending the member id and the XMPP username from the
 * "client_preferences" shared preferences to the server's online-report endpoint through an
 * asynchronous NetTask.
 */
package com.lordenix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordenix.network.NetTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上报上线状态到服务器端，上报当前用户的id和xmpp用户名
 */
public class OnlineReportUtils {

	public static void report(Context mContext, Integer memberId) {
		StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/online_report.htm");
		SharedPreferences sharedPrefrence = mContext.getSharedPreferences(
				"client_preferences",
				Context.MODE_PRIVATE);
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("memberId", memberId + ""));
		// If no username is stored, the name is sent as an empty string.
		paramsCheck.add(new BasicNameValuePair("memberName", sharedPrefrence
				.getString("XMPP_USERNAME", "")));
		// The completion callback ignores the response, so the caller never learns whether the
		// report arrived.
		new NetTask(mContext, paramsCheck, new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
			}
		}, 0).execute(urlCheck.toString());
	}
}
