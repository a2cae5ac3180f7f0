/*
 * Holds a widget's two contexts and reads the logged-in member's id, sign, signKey and name
 * through SPUtils, passing 0 or empty-string defaults, for subclasses building requests.
 */
package com.lordenix.widget;

import android.app.Activity;
import android.content.Context;

import com.lordenix.util.SPUtils;

import org.json.JSONException;

public class BaseWidget {

	protected Context baseContext;
	protected Activity mContext;
	
	public BaseWidget(Context context, Context mContext) throws JSONException {
		super();
		this.baseContext = context;
		// The second context must be an Activity, or this cast throws ClassCastException.
		this.mContext = (Activity) mContext;
	}
	
	public Integer getLoginMemberId() {
		return (Integer) SPUtils.get(baseContext, "memberId", 0);
	}
	
	public String getSign() {
		return (String) SPUtils.get(baseContext, "sign", "");
	}
	
	public String getSignKey() {
		return (String) SPUtils.get(baseContext, "signKey", "");
	}
	
	public String getMemberName() {
		return (String) SPUtils.get(baseContext, "memberName", "");
	}
}
