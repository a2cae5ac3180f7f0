/*
 * Shows an about page whose one dynamic content is the app version, built by appending
 * AppUtils.getVersionName to a fixed label. Both the header text and the header's top button close
 * the page, as does the back key.
 */
package com.lordenix.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.util.AppUtils;

/**
 * 关于页面
 * 
 * 
 */
public class SettingAboutActivity extends BaseCommonActivity {
	protected Context mContext;

	protected TextView set_about_version;
	protected ImageButton btn_dlhead_top;
	protected TextView dl_head;
	
	/**
	 * Label prefix; onCreate appends the version name to it.
	 */
	private String versionName = "66Android版本号:";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mContext is assigned before super.onCreate, so it is already set while the base class
		// initialises.
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about);

		findViewById();
		setListener();
		// initHead runs before top_head is given its title text.
		initHead();
		top_head.setText("关于");
		// The field is appended to, not replaced: if getVersionName returns "2.3", the label shown
		// is the prefix followed by "2.3".
		versionName = versionName + AppUtils.getVersionName(mContext);
		set_about_version.setText(versionName);
		
	}


	private void findViewById() {
		btn_dlhead_top = (ImageButton)findViewById(R.id.btn_dlhead_top);
		dl_head = (TextView) findViewById(R.id.dl_head);
		set_about_version = (TextView) findViewById(R.id.set_about_version);
	}

	private void setListener() {
		// Tapping the header text closes the page, just as the top button does below.
		dl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_dlhead_top.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the page and returns true so the key is treated as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	}
}
