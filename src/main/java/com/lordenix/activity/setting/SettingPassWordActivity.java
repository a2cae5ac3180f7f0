/*
 * Lets the user change the login password with an SMS verification code. The "get code" button
 * first posts the mobile number to mobile_exist.htm; if the server reports the number exists, it
 * keeps the returned memberId, starts a 40-second countdown on the button and posts to send.htm.
 * The confirm button checks the form locally, then posts the new password, code, sign key, sign
 * and member id to modify_login_password.htm and closes the screen on success. The existence check
 * must run before confirming when no signKey is inherited, because the sign is then built from
 * nowMemberId and nowMobile, which only that check sets.
 */
package com.lordenix.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.activity.BaseThirdLoginActivity;
import com.lordenix.android.R;
import com.lordenix.network.NetTask;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 
 */
public class SettingPassWordActivity extends BaseThirdLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view already exists when the
		// superclass's onCreate runs.
		setContentView(R.layout.setpassword);
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
		this.mContext = SettingPassWordActivity.this;
		initHead();
		top_head.setText("修改密码");
		// A mobile from the base class pre-fills the field; lockUnlock(false) installs a
		// pass-through filter, so the number stays editable.
		if (!ToolUtils.isEmpty(mobile)) {
			this.txt_setpw_mobile.setText(mobile);
			this.lockUnlock(false);
		}
		this.addQZoneQQPlatform(this);
		this.addWXPlatform(this);
	}

	// 控件
	protected ImageButton btn_dlhead_top; // 头导航返回按钮
	protected TextView dl_head;// 头部文本显示

	protected Button btn_setpw_getyzm;// 获取验证码按钮
	protected Button btn_setpw_qrxg;// 确认修改按钮

	protected EditText txt_setpw_mobile;
	protected EditText txt_setpw_yzm;
	protected EditText txt_setpw_pw;
	protected EditText txt_setpw_newpw;

	protected Context mContext;// 上下文

	/**
	 * Filled by the existence check; stays 0 if that check never succeeds and no inherited signKey
	 * replaces it.
	 */
	private int nowMemberId;
	private String nowMobile;
	private String nowSignKey;
	private String nowSign;
	/**
	 * True while the resend countdown runs; the countdown Runnable stops as soon as it reads
	 * false.
	 */
	private Boolean pressSend = false;// 发送验证码防止连续点击

	private void findViewById() {
		this.btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top); // 头导航返回按钮
		this.dl_head = (TextView) findViewById(R.id.dl_head);// 头部返回标题

		this.btn_setpw_getyzm = (Button) findViewById(R.id.btn_setpw_getyzm);
		this.btn_setpw_qrxg = (Button) findViewById(R.id.btn_setpw_qrxg);

		this.txt_setpw_mobile = (EditText) findViewById(R.id.txt_setpw_mobile);
		this.txt_setpw_yzm = (EditText) findViewById(R.id.txt_setpw_yzm);
		this.txt_setpw_pw = (EditText) findViewById(R.id.txt_setpw_pw);
		this.txt_setpw_newpw = (EditText) findViewById(R.id.txt_setpw_newpw);

		// LengthFilter caps input at 20 characters, then the second filter drops an insertion that
		// ToolUtils.isCN flags by returning an empty string and moving the cursor back to dstart;
		// returning source otherwise accepts the text as typed.
		this.txt_setpw_pw.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (ToolUtils.isCN(source.toString())) {
							txt_setpw_pw.setSelection(dstart);
							source = "";
						}
						return source;
					}
				} });
		
		// Same two filters as the first password field, so both entries obey the same length and
		// character rules.
		this.txt_setpw_newpw.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(20), new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						if (ToolUtils.isCN(source.toString())) {
							txt_setpw_newpw.setSelection(dstart);
							source = "";
						}
						return source;
					}
				} });
	}

	private void setListener() {
		// 导航控件事件
		this.dl_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SettingPassWordActivity.this.finish();
			}
		});
		this.btn_dlhead_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SettingPassWordActivity.this.finish();
			}
		});
		this.btn_setpw_getyzm.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Stored in a field because the confirm handler reuses it when it builds a sign
				// key.
				nowMobile = txt_setpw_mobile.getText().toString().trim();
				if (!ToolUtils.isEmpty(nowMobile)
						&& ToolUtils.isMobileNO(nowMobile)) {

					NetTask.INetComplete callback1 = new NetTask.INetComplete() {
						@Override
						public void complete(String stringMsg) {
							// A null response is ignored without any message.
							if (stringMsg != null) {
								try {
									JSONObject jsonString = new JSONObject(
											stringMsg);
									String status = jsonString
											.getString("retCode");
									// Only retCode "100" counts as success; any other code shows
									// the server's retMessage.
									if ("100".equals(status)) {
										JSONObject result = jsonString
												.getJSONObject("result");
										// If "exist" is missing or null, nothing happens and no
										// toast is shown.
										if (!result.isNull("exist")) {
											boolean isExist = result
													.getBoolean("exist");
											if (isExist) {
												nowMemberId = result.getInt("memberId");
												pressSend = true;
												// 倒计时期间禁用按钮
												btn_setpw_getyzm
														.setEnabled(false);
												// Posted with 0 delay, so the first tick runs at
												// once: 40 becomes 39 and shows "39秒后重发", then it
												// reposts every 1000 ms; after the 40th tick reaches
												// 0, the next run re-enables the button, restores
												// its label and clears pressSend, about 40 seconds
												// after the click.
												btn_setpw_getyzm.postDelayed(
														new Runnable() {
															int mParseTime = 40;
															@Override
															public void run() {
																if (mParseTime > 0
																		&& pressSend) {
																	mParseTime--;
																	btn_setpw_getyzm
																			.setText(new StringBuilder()
																					.append(mParseTime)
																					.append("秒后重发")
																					.toString());
																	btn_setpw_getyzm.postDelayed(this, 1000);
																} else {
																	mParseTime = 40;
																	btn_setpw_getyzm.setEnabled(true);
																	btn_setpw_getyzm.setText("发送验证码");
																	pressSend = false;
																}
															}
														}, 0);

												// 执行send请求
												NetTask.INetComplete callback = new NetTask.INetComplete() {
													@Override
													public void complete(
															String stringMsg) {
														if (stringMsg != null) {
															try {
																JSONObject jsonString = new JSONObject(
																		stringMsg);
																String status = jsonString
																		.getString("retCode");
																if ("100"
																		.equals(status)) {
																	ToastUtil.show(
																			mContext,
																			"验证码已发送，请查收");
																} else {
																	ToastUtil.show(
																			mContext,
																			"发送失败，请重试");
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
													}
												};
												List<NameValuePair> paramsSend = new ArrayList<>();
												paramsSend
														.add(new BasicNameValuePair(
																"mobile",
																(nowMobile)));
												paramsSend
														.add(new BasicNameValuePair(
																"templateNo",
																"REGISTER_MOBILE"));
												// The send request goes out only after the number is
												// confirmed to exist, using the REGISTER_MOBILE
												// template.
												new NetTask(mContext,
														paramsSend, callback, 1)
														.execute("http://api.example:8075/gateway-web/send.htm");
											} else {
												ToastUtil.show(mContext,
														"手机号尚未注册");
											}
										}
									} else {
										ToastUtil
												.show(mContext, jsonString
														.getString("retMessage"));
									}
								} catch (JSONException e) {
									// Malformed or incomplete JSON ends here with a parse-failure
									// toast.
									e.printStackTrace();
									ToastUtil.show(mContext, "数据解析失败，请重试");
								}
							}
						}
					};
					List<NameValuePair> paramsSend1 = new ArrayList<>();
					paramsSend1.add(new BasicNameValuePair("mobile", nowMobile));
					new NetTask(mContext, paramsSend1, callback1, 1)
							.execute("http://api.example:8075/gateway-web/mobile_exist.htm");

				} else {
					// Shown when the number is empty or ToolUtils.isMobileNO rejects it; no
					// request is sent.
					ToastUtil.show(mContext, "请输入正确的11位手机号");
				}
			}
		});

		this.btn_setpw_qrxg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String verifyCode = txt_setpw_yzm.getText().toString().trim();
				String newPwd = txt_setpw_pw.getText().toString().trim();
				String rePwd = txt_setpw_newpw.getText().toString().trim();
				// Writes the inherited mobile field, so the edited number replaces the base-class
				// value.
				mobile = txt_setpw_mobile.getText().toString().trim();
				if (!ToolUtils.isEmpty(mobile)
						&& ToolUtils.isMobileNO(mobile)) {
					// Checks run in order: code, password, repeat password, then equality; the
					// first failure shows a toast and returns without a request.
					if (ToolUtils.isEmpty(verifyCode)) {
						ToastUtil.show(mContext, "验证码不能为空");
						return;
					}
					
					if(ToolUtils.isEmpty(newPwd)){
						ToastUtil.show(mContext, "请填写密码");
						return;
					}
					
					if(ToolUtils.isEmpty(rePwd)){
						ToastUtil.show(mContext, "请填写新密码");
						return;
					}
					
					if(!newPwd.equals(rePwd)){
						ToastUtil.show(mContext, "两次密码输入不一致");
						return;
					}
					
					// 去修改
					NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
						@Override
						public void complete(String stringMsg) {
							if (stringMsg != null) {
								try {
									JSONObject jsonString = new JSONObject(
											stringMsg);
									String status = jsonString
											.getString("retCode");
									if ("100".equals(status)) {
										// 修改成功
										ToastUtil.show(mContext, "修改成功");
										// Closes the screen only after a "100" reply.
										finish();
									} else {
										// 修改失败
										ToastUtil
												.show(mContext, jsonString
														.getString("retMessage"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
									ToastUtil.show(mContext, "数据解析失败，请重试");
								}
							}
						}
					};
					List<NameValuePair> paramsCheck = new ArrayList<>();
					// With no inherited signKey, a new key is built from nowMemberId, an empty
					// string, nowMobile and the current millisecond timestamp as decimal digits,
					// and the sign is derived from that key.
					if(ToolUtils.isEmpty(signKey)){
						nowSignKey = signKey;
						nowSign = sign;
						String newTime = new StringBuilder().append(new Date().getTime()).toString();
						nowSignKey = StringUtils.getsignKey(nowMemberId, "", nowMobile, newTime);
						nowSign = StringUtils.getSign(nowSignKey);
					}else{
						nowSignKey = signKey;
						nowSign = sign;
						nowMemberId = memberId;
					}

					// The server receives both password entries, even though they were already
					// compared locally.
					paramsCheck.add(new BasicNameValuePair("loginPwd", newPwd));
					paramsCheck.add(new BasicNameValuePair("reLoginPwd", rePwd));
					paramsCheck.add(new BasicNameValuePair("verifyCode", verifyCode));
					paramsCheck
							.add(new BasicNameValuePair("signKey", nowSignKey));
					paramsCheck.add(new BasicNameValuePair("sign", nowSign));
					paramsCheck.add(new BasicNameValuePair("memberId",
							new StringBuilder().append(nowMemberId).toString()));
					paramsCheck.add(new BasicNameValuePair("version", "1.0"));
					new NetTask(mContext, paramsCheck, callbackCheck, 1)
							.execute("http://api.example:8075/gateway-web/modify_login_password.htm");
				} else {
					ToastUtil.show(mContext, "请输入正确的11位手机号");
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back finishes the activity and returns true, which consumes the key event; other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 锁定或解锁手机号
	 */
	private void lockUnlock(boolean value) {
		// setFilters replaces the whole filter array, so either branch removes any filters set
		// earlier on this field.
		if (value) {
			// 锁定手机号
			txt_setpw_mobile.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// When locked, a deletion (empty source) returns the existing text slice, so
					// nothing is removed, and any insertion becomes empty, so the field's content
					// cannot change.
					if (source.length() < 1)
						return dest.subSequence(dstart, dend);
					return "";
				}
			} });
		} else {
			// 解除锁定
			txt_setpw_mobile.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Returning null accepts every edit unchanged.
					return null;
				}
			} });
		}
	}
}
