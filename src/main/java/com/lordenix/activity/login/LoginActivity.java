/*
 * Entry screen of login: the title and its back button finish it, and two buttons open the mobile
 * login and registration screens on top of it. Each time it returns to the front, it closes itself
 * if a sign is stored.
 */
package com.lordenix.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;

/**
 * Where a visitor chooses to log in with a mobile number or to register. It closes once a
 * member is logged in.
 */
public class LoginActivity extends BaseCommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_entry);
		initHead();
		top_head.setText("登录");
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		top_head.setOnClickListener(back);
		findViewById(R.id.btn_dlhead_top).setOnClickListener(back);
		findViewById(R.id.btn_login_mobile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, LoginMobileActivity.class));
			}
		});
		findViewById(R.id.btn_login_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, RegisterActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the front, including when the mobile login or registration
		// screen finishes; a non-empty stored sign counts as logged in, the same test isLogin
		// uses.
		if (!StringUtils.isEmpty((String) SPUtils.get(this, "sign", ""))) {
			finish();
		}
	}
}
