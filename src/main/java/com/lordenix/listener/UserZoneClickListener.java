package com.lordenix.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lordenix.activity.index.UserZoneActivity;

/** Opens a member's home page when an avatar or name is tapped. */
public class UserZoneClickListener implements View.OnClickListener {

	private final Activity activity;
	private final Integer memberId;
	private final boolean isClose;

	private UserZoneClickListener(Activity activity, Integer memberId, boolean isClose) {
		this.activity = activity;
		this.memberId = memberId;
		this.isClose = isClose;
	}

	/**
	 * @param isClose whether the screen that shows the view closes once the page is open
	 * @param view    the avatar or name the listener is set on
	 */
	public static UserZoneClickListener newInstance(Activity activity, Integer memberId, boolean isClose, View view) {
		return new UserZoneClickListener(activity, memberId, isClose);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, UserZoneActivity.class);
		intent.putExtra("memberId", memberId == null ? 0 : memberId.intValue());
		intent.putExtra("fetchDateUrl", "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
		activity.startActivity(intent);
		if (isClose) {
			activity.finish();
		}
	}
}
