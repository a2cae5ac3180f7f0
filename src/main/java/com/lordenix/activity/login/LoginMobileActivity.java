/*
 * Signs a member in with a mobile number and password and, on success, stores the session and
 * profile and then closes. onCreate sets the layout, binds the views, attaches the listeners, sets
 * up the header and adds the two third-party login platforms from the base class. The login button
 * first validates the input on the device, then posts the mobile number and password through
 * NetTask. The completion callback parses the JSON reply, writes identity and signing values to
 * SPUtils, fills the shared yxqAapplication.userInfo and finishes. The back button and the header
 * title both just finish.
 */
package com.lordenix.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lordenix.activity.BaseThirdLoginActivity;
import com.lordenix.activity.setting.SettingPassWordActivity;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.imagecache.AsyncImageLoader;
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

public class LoginMobileActivity extends BaseThirdLoginActivity
{
	private Button btn_login_ljdl, btn_login_wjmm;
	private EditText txt_login_mobile, txt_login_mobile_pw;
	private ImageButton mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so it is already in place for whatever the base
		// class does there; init runs last and is where mContext is assigned.
		setContentView(R.layout.login_mobile);
		super.onCreate(savedInstanceState);
		findViewById();
		setListener();
		init();
		addQZoneQQPlatform(this);
		addWXPlatform(this);
	}

	private void findViewById()
	{
		btn_login_ljdl = (Button) findViewById(R.id.btn_login_mobile_ljdl);
		btn_login_wjmm = (Button) findViewById(R.id.btn_login_wjmm);
		txt_login_mobile = (EditText) findViewById(R.id.txt_login_mobile);
		txt_login_mobile_pw = (EditText) findViewById(R.id.txt_login_mobile_pw);
		mBack = (ImageButton) findViewById(R.id.btn_dlhead_top);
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
		btn_login_wjmm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Reads mContext, which init assigns only after this listener is attached; that
				// works because the field is read only when the button is tapped.
				Intent intent = new Intent(mContext, SettingPassWordActivity.class);
				startActivity(intent);
				finish();
			}
		});
		btn_login_ljdl.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String mobile = txt_login_mobile.getText().toString().trim();
				String mobilePw = txt_login_mobile_pw.getText().toString().trim();
				// Checks run in order and stop at the first failure: an empty or malformed number
				// shows the 11-digit toast and the password is never checked. A request is sent
				// only when both checks pass.
				if (ToolUtils.isEmpty(mobile) || !ToolUtils.isMobileNO(mobile))
				{
					ToastUtil.show(LoginMobileActivity.this, "请输入正确的11位手机号");
				}
				else
				{
					if (ToolUtils.isEmpty(mobilePw))
					{
						ToastUtil.show(LoginMobileActivity.this, "密码不能为空");
					}
					else
					{
						NetTask.INetComplete callbackCheck = new NetTask.INetComplete()
						{

							@Override
							public void complete(String stringMsg)
							{
								// A null reply is ignored: no toast is shown and the screen stays
								// open.
								if (stringMsg != null)
								{
									try
									{
										JSONObject jsonString = new JSONObject(stringMsg);
										String status = jsonString.getString("retCode");
										// Only retCode "100" counts as success. Any other code
										// shows the server's retMessage, and if that key is
										// absent, getString throws and the catch below shows the
										// generic failure toast instead.
										if ("100".equals(status))
										{

											JSONObject result = jsonString.getJSONObject("result");
											int memberId = result.getInt("memberId");
											// isNull turns a JSON null or a missing key into a
											// Java null, which then takes the default-avatar
											// branch below.
											String headerUrl = result.isNull("headerUrl") ? null : result.getString("headerUrl");
											String mobile = result.getString("mobile");
											String memberName = result.getString("memberName");
											// The sign key combines member id, name, mobile and
											// the current epoch milliseconds, so each login
											// produces a new signKey and sign; both are saved next
											// to the identity values.
											String newTime = String.valueOf(new Date().getTime());
											String signKey = StringUtils.getsignKey(memberId, memberName, mobile, newTime);
											String sign = StringUtils.getSign(signKey);
											SPUtils.put(getApplicationContext(), "memberId", memberId);
											SPUtils.put(getApplicationContext(), "mobile", mobile);
											SPUtils.put(getApplicationContext(), "memberName", memberName);
											SPUtils.put(getApplicationContext(), "signKey", signKey);
											SPUtils.put(getApplicationContext(), "sign", sign);

											if (headerUrl != null)
											{
												yxqAapplication.userInfo.setHeaderUrl(headerUrl);

												// The loader is given the application context and
												// caches to file. The download completes
												// asynchronously, possibly after finish() has run,
												// and a null bitmap leaves the bitmap in userInfo
												// unchanged.
												AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getApplicationContext());
												asyncImageLoader.setCache2File(true);
												asyncImageLoader.downloadImage(headerUrl, true, new AsyncImageLoader.ImageCallback()
												{

													@Override
													public void onImageLoaded(final Bitmap bitmap, final String imageUrl)
													{
														if (bitmap != null)
														{
															yxqAapplication.userInfo.setBitmap(bitmap);
														}
													}
												});
											}
											else
											{
												yxqAapplication.userInfo.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
											}

											// isNull is true both for a missing key and for JSON
											// null, so each profile field falls back to 0 or an
											// empty string and a sparse reply still fills
											// userInfo. Here mobile is read again, this time as a
											// long.
											yxqAapplication.userInfo.setMemberId(result.isNull("memberId") ? 0 : result.getInt("memberId"));
											yxqAapplication.userInfo.setMobile(result.isNull("mobile") ? 0 : result.getLong("mobile"));
											yxqAapplication.userInfo.setMemberName(result.isNull("memberName") ? "" : result.getString("memberName"));
											yxqAapplication.userInfo.setAddress(result.isNull("address") ? "" : result.getString("address"));
											yxqAapplication.userInfo.setAreaId(result.isNull("areaId") ? "" : result.getString("areaId"));
											yxqAapplication.userInfo.setGender(result.isNull("gender") ? "" : result.getString("gender"));
											yxqAapplication.userInfo.setSign(result.isNull("memberSign") ? "" : result.getString("memberSign"));
											yxqAapplication.userInfo.setAttentionNum(result.isNull("attentionNum") ? 0 : result.getInt("attentionNum"));
											yxqAapplication.userInfo.setDynamicNum(result.isNull("dynamicNum") ? 0 : result.getInt("dynamicNum"));
											yxqAapplication.userInfo.setFansNum(result.isNull("fansNum") ? 0 : result.getInt("fansNum"));
											yxqAapplication.userInfo.setGameId(result.isNull("gameId") ? "" : result.getString("gameId"));
											yxqAapplication.userInfo.setGoodNum(result.isNull("goodNum") ? 0 : result.getInt("goodNum"));


											// Reporting and analytics run only on success, just
											// before the screen closes.
											OnlineReportUtils.report(mContext,memberId);
											MobclickAgent.onEvent(getApplicationContext(),Constants.UM_login);
											finish();
										}
										else
										{
											ToastUtil.show(LoginMobileActivity.this, jsonString.getString("retMessage"));
										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
										ToastUtil.show(LoginMobileActivity.this, "登录失败，请稍后重试");
									}
								}
							}
						};
						// The request carries the trimmed mobile number and password; the callback
						// above receives the reply as a string.
						List<NameValuePair> params_check = new ArrayList<NameValuePair>();
						params_check.add(new BasicNameValuePair("mobile", mobile));
						params_check.add(new BasicNameValuePair("loginPwd", mobilePw));
						NetTask sendTask = new NetTask(LoginMobileActivity.this, params_check, callbackCheck, 1);
						sendTask.execute("http://gateway.example:8075/gateway-web/member_login.htm");
					}
				}
			}
		});
	}

	private void init()
	{
		initHead();
		top_head.setText("账号登录");
		// mContext is assigned here, after setListener; the handlers that read it run only on
		// taps, by which time this line has run.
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
