/*
 * Shows six on/off switches for notification settings and keeps each one in step with a flag on
 * the shared yxqAapplication object, also written through SPUtils.put. onCreate binds the buttons
 * and attaches listeners, then init sets the header and paints every button from its current flag.
 * Each tap flips one flag, writes the new value under a key equal to the flag's field name, and
 * repaints that button through initStatus, the only place where text and background are chosen.
 * The header title, the back image button and the hardware back key all close the screen.
 */
package com.lordenix.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.util.SPUtils;

/**
 * 
 * 通知栏消息设置
 * 
 */
public class SettingNoticeActivity extends BaseCommonActivity {

	/**
	 * Assigned in init rather than at declaration, after the listeners have been attached.
	 */
	protected Context mContext;

	/** 头部返回上一级 */
	protected ImageButton btn_dlhead_top;
	/**
	 * Header title view; tapping it closes the screen.
	 */
	protected TextView dl_head;

	/**************************************************************************
	 * ****************************通知接收新消息***************************
	 **************************************************************************/
	protected Button set_notice_jsxxxtz;
	/**************************************************************************
	 * ****************************通知显示消息详情***************************
	 **************************************************************************/
	protected Button set_notice_tzxsxxxq;
	/**************************************************************************
	 * ****************************声音***************************
	 **************************************************************************/
	protected Button set_notice_sy;
	/**************************************************************************
	 * ****************************震动***************************
	 **************************************************************************/
	protected Button set_notice_zd;
	/**************************************************************************
	 * ****************************聊天消息通知***************************
	 **************************************************************************/
	protected Button set_notice_ltxxtz;
	/**************************************************************************
	 * ****************************活动回复通知***************************
	 **************************************************************************/
	protected Button set_notice_hftz;

	/**
	 * Label for the on state; initStatus pairs it with the tongzhi_btn_k_d background, while
	 * STATUS_OFF is paired with tongzhi_btn_g_d.
	 */
	private String STATUS_ON = ("开");
	private String STATUS_OFF = ("关");

	/**
	 * Order matters: buttons must be bound before listeners attach and before init paints them,
	 * and init runs initHead before setting top_head.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_notice);

		findViewById();
		setListener();
		init();
	}

	private void findViewById() {
		btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top);
		dl_head = (TextView) findViewById(R.id.dl_head);

		set_notice_jsxxxtz = (Button) findViewById(R.id.set_notice_jsxxxtz);
		set_notice_tzxsxxxq = (Button) findViewById(R.id.set_notice_tzxsxxxq);
		set_notice_sy = (Button) findViewById(R.id.set_notice_sy);
		set_notice_zd = (Button) findViewById(R.id.set_notice_zd);
		set_notice_ltxxtz = (Button) findViewById(R.id.set_notice_ltxxtz);
		set_notice_hftz = (Button) findViewById(R.id.set_notice_hftz);
	}

	/**
	 * The six toggle listeners share one pattern: read the flag, store its negation both in memory
	 * and through SPUtils with the application context, then repaint from the in-memory flag.
	 */
	private void setListener() {
		this.dl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingNoticeActivity.this.finish();
			}
		});

		this.btn_dlhead_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SettingNoticeActivity.this.finish();
			}
		});

		this.dl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingNoticeActivity.this.finish();
			}
		});

		/***********************************************************************
		 * 接收新消息通知
		 **********************************************************************/
		this.set_notice_jsxxxtz
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// The in-memory flag on yxqAapplication decides the new value; the stored
						// copy is only written here and never read, so the screen reflects
						// whatever the flag holds.
						if (yxqAapplication.notification_ReceiveNewMessage) {
							yxqAapplication.notification_ReceiveNewMessage = false;
							// The key string equals the flag's field name, for example
							// notification_ReceiveNewMessage, which keeps keys and flags paired
							// one to one across the six toggles.
							SPUtils.put(SettingNoticeActivity.this
									.getApplicationContext(),
									"notification_ReceiveNewMessage", false);
						} else {
							yxqAapplication.notification_ReceiveNewMessage = true;
							SPUtils.put(SettingNoticeActivity.this
									.getApplicationContext(),
									"notification_ReceiveNewMessage", true);
						}

						// Repaints after the write using the flag just set, so a tap on a button
						// showing 开 leaves it showing 关 with the off background.
						initStatus(
								yxqAapplication.notification_ReceiveNewMessage,
								set_notice_jsxxxtz);
					}
				});

		/***********************************************************************
		 * 通知栏显示消息详情
		 **********************************************************************/
		this.set_notice_tzxsxxxq
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggle for showing message details; for example a flag of true before
						// the tap becomes false, is stored under
						// notification_DisplaysMessageDetails, and the button shows 关.
						if (yxqAapplication.notification_DisplaysMessageDetails) {
							yxqAapplication.notification_DisplaysMessageDetails = false;
							SPUtils.put(SettingNoticeActivity.this
									.getApplicationContext(),
									"notification_DisplaysMessageDetails",
									false);
						} else {
							yxqAapplication.notification_DisplaysMessageDetails = true;
							SPUtils.put(SettingNoticeActivity.this
									.getApplicationContext(),
									"notification_DisplaysMessageDetails",
									true);
						}

						initStatus(
								yxqAapplication.notification_DisplaysMessageDetails,
								set_notice_tzxsxxxq);
					}
				});

		/***********************************************************************
		 * 声音
		 **********************************************************************/
		this.set_notice_sy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sound toggle, stored under notification_Sound; each tap alternates the button
				// between 开 and 关.
				if (yxqAapplication.notification_Sound) {
					yxqAapplication.notification_Sound = false;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_Sound", false);
				} else {
					yxqAapplication.notification_Sound = true;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_Sound", true);
				}

				initStatus(yxqAapplication.notification_Sound, set_notice_sy);
			}
		});

		/***********************************************************************
		 * 震动
		 **********************************************************************/
		this.set_notice_zd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Vibration toggle with key notification_Shake; two taps leave both the flag and
				// the stored value where they started.
				if (yxqAapplication.notification_Shake) {
					yxqAapplication.notification_Shake = false;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_Shake", false);
				} else {
					yxqAapplication.notification_Shake = true;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_Shake", true);
				}

				initStatus(yxqAapplication.notification_Shake, set_notice_zd);
			}
		});

		/***********************************************************************
		 * 聊天消息通知
		 **********************************************************************/
		this.set_notice_ltxxtz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Chat-message toggle with key notification_ChatMessages; it repaints only its own
				// button.
				if (yxqAapplication.notification_ChatMessages) {
					yxqAapplication.notification_ChatMessages = false;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_ChatMessages", false);
				} else {
					yxqAapplication.notification_ChatMessages = true;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_ChatMessages", true);
				}

				initStatus(yxqAapplication.notification_ChatMessages,
						set_notice_ltxxtz);
			}
		});

		/***********************************************************************
		 * 活动回复通知
		 **********************************************************************/
		this.set_notice_hftz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Activity-reply toggle with key notification_WriteBack, following the same read,
				// negate, store, repaint order.
				if (yxqAapplication.notification_WriteBack) {
					yxqAapplication.notification_WriteBack = false;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_WriteBack", false);
				} else {
					yxqAapplication.notification_WriteBack = true;
					SPUtils.put(SettingNoticeActivity.this
							.getApplicationContext(),
							"notification_WriteBack", true);
				}

				initStatus(yxqAapplication.notification_WriteBack,
						set_notice_hftz);
			}
		});
	}

	/**
	 * 返回单击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes directly and consumes the event; other keys fall through to the
		// base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after findViewById, since every initStatus call uses a bound button; initHead comes
	 * before top_head is set.
	 */
	private void init() {
		mContext = this;
		initHead();

		this.top_head.setText("通知");
		// Paints all six buttons from the in-memory flags as they stand on entry, so the screen
		// opens in the current state without reading stored values.
		initStatus(yxqAapplication.notification_ReceiveNewMessage,
				set_notice_jsxxxtz);
		initStatus(yxqAapplication.notification_DisplaysMessageDetails,
				set_notice_tzxsxxxq);
		initStatus(yxqAapplication.notification_Sound, set_notice_sy);
		initStatus(yxqAapplication.notification_Shake, set_notice_zd);
		initStatus(yxqAapplication.notification_ChatMessages, set_notice_ltxxtz);
		initStatus(yxqAapplication.notification_WriteBack, set_notice_hftz);

	}

	/**
	 * setBackground needs API level 16, which is why NewApi is suppressed;
	 * getResources().getDrawable(int) loads the drawable for the given id.
	 */
	@SuppressLint("NewApi")
	private void initStatus(boolean bStatus, Button button) {

		// true picks 开 with the k_d drawable and false picks 关 with the g_d drawable; text and
		// background are always set together, so they cannot drift apart.
		if (bStatus) {
			button.setText(STATUS_ON);
			button.setBackground(getResources().getDrawable(
					R.drawable.tongzhi_btn_k_d));
		} else {
			button.setText(STATUS_OFF);
			button.setBackground(getResources().getDrawable(
					R.drawable.tongzhi_btn_g_d));
		}
	}
}
