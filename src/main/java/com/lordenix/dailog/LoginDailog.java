package com.lordenix.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.lordenix.activity.login.LoginActivity;
import com.lordenix.activity.login.WriteRegistMsgActivity;
import com.lordenix.util.SPUtils;

/** Asks a visitor to log in, or a new member to complete the profile, before going on. */
public class LoginDailog {

	/** "Not logged in": 登录 opens the login screen. */
	public static void dailog(final Context context) {
		new CustomDialog.Builder(CustomDialog.getWindowContext(context)).setMessage("您还没有登录，是否现在登录？")
				.setPositiveButton("取消", null)
				.setNegativeButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, LoginActivity.class));
					}
				}).create().show();
	}

	/** "No nickname yet": 完善资料 opens the profile form of the logged-in member. */
	public static void dailogForInfo(final Context context) {
		new CustomDialog.Builder(CustomDialog.getWindowContext(context)).setMessage("请先完善个人资料")
				.setPositiveButton("取消", null)
				.setNegativeButton("完善资料", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, WriteRegistMsgActivity.class);
						intent.putExtra("memberId", (Integer) SPUtils.get(context, "memberId", 0));
						context.startActivity(intent);
					}
				}).create().show();
	}
}
