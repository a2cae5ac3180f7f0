/*
 * Registers a new member with a mobile number, an SMS verification code and a password entered
 * twice, then hands over to WriteRegistMsgActivity. The code button validates the number, starts a
 * 40-second resend countdown on the button itself and asks the server to send a code using the
 * REGISTER_MOBILE template. The register button validates every field in order and posts them all.
 * On retCode "100" it stores the member id, the mobile number and a fresh signKey and sign, then
 * opens the follow-up screen with the member id. myMobile is shared by both handlers and is
 * re-read from the field on each tap.
 */
package com.lordenix.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lordenix.activity.BaseThirdLoginActivity;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.network.NetTask;
import com.lordenix.util.OnlineReportUtils;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseThirdLoginActivity
{
	protected Button btn_reg_getyzm;
	protected Button btn_reg_ljzc;
	protected EditText txt_reg_mobile, txt_reg_yzm, txt_reg_pw, txt_reg_repw;
	protected ImageButton mBack;
	/**
	 * pressSend is true while a countdown runs; the countdown sets it back to false when it ends,
	 * and clearing it early would end the countdown on its next tick.
	 */
	private Boolean pressSend = false;
	private String myMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.register);
		super.onCreate(savedInstanceState);
		initProvinceDatas();
		findViewById();
		setListener();
		init();
		addQZoneQQPlatform(this);
		addWXPlatform(this);
	}

	private void findViewById()
	{
		btn_reg_getyzm = (Button) findViewById(R.id.btn_reg_getyzm);
		btn_reg_ljzc = (Button) findViewById(R.id.btn_reg_ljzc);
		txt_reg_mobile = (EditText) findViewById(R.id.txt_reg_mobile);
		txt_reg_yzm = (EditText) findViewById(R.id.txt_reg_yzm);
		txt_reg_pw = (EditText) findViewById(R.id.txt_reg_pw);
		txt_reg_repw = (EditText) findViewById(R.id.txt_reg_repw);

		mBack = (ImageButton) findViewById(R.id.btn_dlhead_top);

		// Filters run in array order. LengthFilter caps the password at 20 characters, then the
		// second filter drops any insertion that ToolUtils.isCN flags: it returns an empty string
		// and puts the cursor back at the insertion point. Any other input is returned unchanged
		// and accepted.
		txt_reg_pw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter()
		{

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				if (ToolUtils.isCN(source.toString()))
				{
					txt_reg_pw.setSelection(dstart);
					source = "";
				}
				return source;
			}
		}});

		// Same two filters as the password field, so the confirmation obeys the same limits before
		// the two entries are compared.
		txt_reg_repw.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter()
		{

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				if (ToolUtils.isCN(source.toString()))
				{
					txt_reg_repw.setSelection(dstart);
					source = "";
				}
				return source;
			}
		}});
	}

	private void setListener()
	{
		mBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		btn_reg_getyzm.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v)
			{
				myMobile = txt_reg_mobile.getText().toString().trim();
				if (ToolUtils.isEmpty(myMobile) || !ToolUtils.isMobileNO(myMobile))
				{
					ToastUtil.show(mContext, "请输入正确的11位手机号");
				}
				else
				{
					// The button is disabled before the request is sent, so further taps cannot
					// start a second countdown or a second send while one is running.
					pressSend = true;
					btn_reg_getyzm.setEnabled(false);
					// Resend countdown, ticking once per second
					btn_reg_getyzm.postDelayed(new Runnable()
					{
						// Each tap creates a new Runnable with its own counter. Traced: the first
						// run at 0 ms shows 39, and each later run one second on shows one less.
						// The run at 39 s shows 0, and the run at 40 s takes the else branch,
						// re-enables the button and restores its label.
						int mParseTime = 40;

						@Override
						public void run()
						{
							if (mParseTime > 0 && pressSend)
							{
								mParseTime--;
								btn_reg_getyzm.setText(mParseTime + "秒后重发");
							}
							else
							{
								mParseTime = 40;
								btn_reg_getyzm.setEnabled(true);
								btn_reg_getyzm.setText("发送验证码");
								pressSend = false;
								// Returning without reposting stops the ticks; only the if branch
								// reaches the postDelayed below.
								return;
							}
							btn_reg_getyzm.postDelayed(this, 1 * 1000);
						}
					}, 0);

					// The countdown runs whatever the outcome: a non-100 code and a parse failure
					// show the same retry toast, and a null reply shows nothing.
					NetTask.INetComplete callback = new NetTask.INetComplete()
					{
						@Override
						public void complete(String stringMsg)
						{
							if (stringMsg != null)
							{
								try
								{
									JSONObject jsonString = new JSONObject(stringMsg);
									String status = jsonString.getString("retCode");
									if ("100".equals(status))
									{
										ToastUtil.show(mContext, "验证码已发送，请查收");
									}
									else
									{
										ToastUtil.show(mContext, "发送失败，请重试");
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
									ToastUtil.show(mContext, "发送失败，请重试");
								}
							}
						}
					};
					List<NameValuePair> params_send = new ArrayList<NameValuePair>();
					params_send.add(new BasicNameValuePair("mobile", myMobile));
					params_send.add(new BasicNameValuePair("templateNo", "REGISTER_MOBILE"));
					NetTask sendTask = new NetTask(mContext, params_send, callback, 1);
					sendTask.execute("http://gateway.example:8075/gateway-web/send.htm");
				}
			}
		});
		btn_reg_ljzc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The number is read from the field again instead of reusing the value from the
				// code request, so edits made after requesting a code are what gets registered.
				myMobile = txt_reg_mobile.getText().toString().trim();
				String verifyCode = txt_reg_yzm.getText().toString().trim();
				String loginPwd = txt_reg_pw.getText().toString().trim();
				String reLoginPwd = txt_reg_repw.getText().toString().trim();

				// Checks run in order and stop at the first failure: number format, code present,
				// password present, confirmation present, then exact equality of the two trimmed
				// passwords.
				if (ToolUtils.isEmpty(myMobile) || !ToolUtils.isMobileNO(myMobile))
				{
					ToastUtil.show(mContext, "请输入正确的11位手机号");
				}
				else
				{
					if (ToolUtils.isEmpty(verifyCode))
					{
						ToastUtil.show(mContext, "验证码不能为空");

					}
					else
					{
						if (ToolUtils.isEmpty(loginPwd))
						{
							ToastUtil.show(mContext, "请填写密码");

						}
						else
						{
							if (ToolUtils.isEmpty(reLoginPwd))
							{
								ToastUtil.show(mContext, "请填写确认密码");
							}
							else
							{
								if (!loginPwd.equals(reLoginPwd))
								{
									ToastUtil.show(mContext, "两次密码输入不一致");
								}
								else
								{


									NetTask.INetComplete callbackCheck = new NetTask.INetComplete()
									{

										@Override
										public void complete(String stringMsg)
										{
											if (stringMsg != null)
											{
												try
												{
													JSONObject jsonString = new JSONObject(stringMsg);
													String status = jsonString.getString("retCode");
													if ("100".equals(status))
													{
														int memberId = jsonString.getJSONObject("result").getInt("memberId");
														String newTime = String.valueOf(new Date().getTime());
														// There is no member name yet, so the sign key is
														// built from an empty name plus the id, mobile and
														// current epoch milliseconds. Unlike at login, no
														// memberName is written to SPUtils.
														String signKey = StringUtils.getsignKey(memberId, "", myMobile, newTime);
														String sign = StringUtils.getSign(signKey);
														SPUtils.put(getApplicationContext(), "memberId", memberId);
														SPUtils.put(getApplicationContext(), "mobile", myMobile);
														SPUtils.put(getApplicationContext(), "signKey", signKey);
														SPUtils.put(getApplicationContext(), "sign", sign);
														// The follow-up screen gets memberId as an int
														// extra. Reporting and analytics run before it
														// starts, and this screen finishes, so pressing back
														// does not return to registration.
														Intent intent = new Intent(mContext, WriteRegistMsgActivity.class);
														intent.putExtra("memberId", memberId);
														OnlineReportUtils.report(mContext,memberId);
														MobclickAgent.onEvent(mContext, Constants.UM_Register);

														startActivity(intent);
														finish();
													}
													else
													{
														// A non-100 code shows retMessage; if that key is
														// missing, getString throws and the catch shows the
														// generic failure toast.
														ToastUtil.show(mContext, jsonString.getString("retMessage"));
													}
												}
												catch (JSONException e)
												{
													e.printStackTrace();
													ToastUtil.show(mContext, "注册失败，请重试");
												}
											}
										}
									};
									List<NameValuePair> params_check = new ArrayList<NameValuePair>();
									params_check.add(new BasicNameValuePair("mobile", myMobile));
									params_check.add(new BasicNameValuePair("verifyCode", verifyCode));
									params_check.add(new BasicNameValuePair("loginPwd", loginPwd));
									// Both passwords are sent, although this screen has already
									// checked that they are equal.
									params_check.add(new BasicNameValuePair("reLoginPwd", reLoginPwd));
									NetTask sendTask = new NetTask(mContext, params_check, callbackCheck, 1);
									sendTask.execute("http://gateway.example:8075/gateway-web/create_personal_member.htm");
								}
							}
						}
					}
				}
			}
		});
	}

	private void init()
	{
		initHead();
		top_head.setText("账号注册");
		// mContext is set after setListener, which works because every handler that reads it runs
		// only on a tap.
		mContext = this;
		top_head.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
