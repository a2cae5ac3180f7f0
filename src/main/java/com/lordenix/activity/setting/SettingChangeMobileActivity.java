/*
 * Lets the user change the account's phone number in two network steps: requesting a verification
 * code, then submitting the new number with that code. onCreate inflates the layout, binds the
 * views, attaches click listeners, sets the header title and pre-fills the phone field from the
 * inherited mobile value. The send-code button checks the typed number, disables itself behind a
 * once-per-second countdown driven by pressSend, and posts a request. The confirm button checks
 * all four fields locally before posting the change request. Both responses are parsed as JSON,
 * where a retCode of "100" counts as success.
 */
package com.lordenix.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.android.R;
import com.lordenix.network.NetTask;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 更改手机号码
 */
public class SettingChangeMobileActivity extends BaseCommonActivity {
	
	protected Context mContext;

	/**头部返回上一级*/
	protected ImageButton btn_dlhead_top;
	/**
	 * Header title view; tapping it closes the screen, the same as the back image button.
	 */
	protected TextView dl_head;
	
	/**获取验证码*/
	protected Button btn_set_change_mobile_getyzm;
	/**确认修改*/
	protected Button btn_set_change_mobile_qrxg;
	
	/**手机号*/
	protected EditText txt_set_change_mobile;
	/**验证码*/
	protected EditText txt_set_change_mobile_yzm;
	/**密码*/
	protected EditText txt_set_change_mobile_pw;
	/**（确认密码）重复输入密码*/
	protected EditText txt_set_change_mobile_repw;
	
	/**验证码是否已发送*/
	private Boolean pressSend=false;
	/**新手机号码*/
	private String newMobile;
	
	/**
	 * Views must be bound before setListener attaches handlers to them, and initHead must run
	 * before top_head is used; the phone field is pre-filled only when the inherited mobile is
	 * non-empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_change_mobile);

		findViewById();
		setListener();

		mContext=this;
		initHead();
		this.top_head.setText("更改手机号码");
		
		if(!ToolUtils.isEmpty(mobile)){
			txt_set_change_mobile.setText(mobile);
		}
	}

	private void findViewById() {
		btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top);
		dl_head = (TextView) findViewById(R.id.dl_head);

		btn_set_change_mobile_getyzm = (Button) findViewById(R.id.btn_set_change_mobile_getyzm);
		btn_set_change_mobile_qrxg = (Button) findViewById(R.id.btn_set_change_mobile_qrxg);

		txt_set_change_mobile = (EditText) findViewById(R.id.txt_set_change_mobile);
		txt_set_change_mobile_yzm = (EditText) findViewById(R.id.txt_set_change_mobile_yzm);
		txt_set_change_mobile_pw = (EditText) findViewById(R.id.txt_set_change_mobile_pw);
		txt_set_change_mobile_repw = (EditText) findViewById(R.id.txt_set_change_mobile_repw);
	}

	private void setListener() {
		this.dl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingChangeMobileActivity.this.finish();
			}
		});
		
		this.btn_dlhead_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SettingChangeMobileActivity.this.finish();
			}
		});
		
		/***********************************************************************
		 * 获取验证码
		 **********************************************************************/
		this.btn_set_change_mobile_getyzm.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
					
				// The number is re-read and trimmed on each tap, so surrounding spaces do not fail
				// the isMobileNO check; on failure the button stays enabled and no request is
				// sent.
				newMobile= txt_set_change_mobile.getText().toString().trim();
				
				if(ToolUtils.isEmpty(newMobile)||!ToolUtils.isMobileNO(newMobile)){
					ToastUtil.show(mContext, "请输入正确的11位手机号");
					
					return;
				}
					
				//标记验证码已发送
				SettingChangeMobileActivity.this.pressSend=true;
				//防止重复点击
				SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.setEnabled(false);
				// A delay of 0 makes the first tick run on the next pass of the UI loop, so the
				// label changes at once.
				SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.postDelayed(new Runnable() {
					
					// Counter kept per runnable: ticks 1 to 40 lower it from 40 to 0, showing
					// "39秒后重发" down to "0秒后重发"; the 41st tick finds it at 0 and takes the reset
					// branch, about 40 seconds after the click.
					int mParseTime=40;
					@Override
					public void run() {
						//倒计时，40秒之内不能重复发送
						if(mParseTime>0&&SettingChangeMobileActivity.this.pressSend){
							--mParseTime;
							SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.setText(""+mParseTime+"秒后重发");
						}else{
							//倒计时结束，恢复按钮
							mParseTime=40;
							SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.setEnabled(true);
							SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.setText("发送验证码");
							SettingChangeMobileActivity.this.pressSend=false;
						}
						//每秒刷新一次
						SettingChangeMobileActivity.this.btn_set_change_mobile_getyzm.postDelayed(this, 1000);
					}
				}, 0);
				
				// Receives the raw response text; a null response is ignored, and a missing
				// retCode or malformed JSON only prints a stack trace, so the user sees no toast
				// in those cases.
				NetTask.INetComplete callback=new NetTask.INetComplete() {
					
					@Override
					public void complete(String stringMsg) {
						if(stringMsg!=null){
							try {
								JSONObject jsonString=new JSONObject(stringMsg);
								String status=jsonString.getString("retCode");
								if("100".equals(status)){
									ToastUtil.show(mContext,"验证码已发送，请查收");
								}else{
									ToastUtil.show(mContext,"发送失败，请重试");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
				// The request carries the inherited mobile value and the fixed template name
				// REGISTER_MOBILE; it starts right after the countdown is posted, without waiting
				// for it.
				List<NameValuePair> paramsSend=new ArrayList<NameValuePair>();
				paramsSend.add(new BasicNameValuePair("mobile", mobile));
				paramsSend.add(new BasicNameValuePair("templateNo", "REGISTER_MOBILE"));
				
				NetTask task=new NetTask(mContext, paramsSend, callback, 0);
				task.execute("http://api.example:8075/gateway-web/send.htm");
			}
		});
		
		/***********************************************************************
		 * 确认修改
		 **********************************************************************/
		this.btn_set_change_mobile_qrxg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//获取输入内容
				String verifyCode= txt_set_change_mobile_yzm.getText().toString().trim();
				String loginPwd= txt_set_change_mobile_pw.getText().toString().trim();
				String reLoginPwd= txt_set_change_mobile_repw.getText().toString().trim();
				// newMobile is refreshed here as well, because the user may edit the number after
				// requesting a code.
				newMobile= txt_set_change_mobile.getText().toString().trim();
	
				
				// The phone check runs first; after that the other fields are checked in order,
				// and the first one that is empty or mismatched shows its toast and stops the
				// submit.
				if(ToolUtils.isEmpty(newMobile)||!ToolUtils.isMobileNO(newMobile)){
					ToastUtil.show(mContext, "请输入正确的11位手机号");
					
					return;
				}
				
				//判断输入是否为空
				if(ToolUtils.isEmpty(verifyCode)){
					ToastUtil.show(mContext,"验证码不能为空");
				}else if(ToolUtils.isEmpty(loginPwd)){
					ToastUtil.show(mContext,"密码不能为空");
				}else if(ToolUtils.isEmpty(reLoginPwd)){
					ToastUtil.show(mContext,"确认密码不能为空");
				}else if(!loginPwd.equals(reLoginPwd)){
					ToastUtil.show(mContext,"输入的两次密码不同，请重新输入");
				}else{		
					
					// On retCode "100" it opens MainActivity with tabhostIndex 3 and closes this
					// screen; any other code shows the server's retMessage, and if that key is
					// absent the JSONException is only printed.
					NetTask.INetComplete callbackCheck=new NetTask.INetComplete() {
						
						@Override
						public void complete(String stringMsg) {
							if(stringMsg!=null){
								try {
									JSONObject jsonString=new JSONObject(stringMsg);
									
									String status=jsonString.getString("retCode");
									if("100".equals(status)){
										ToastUtil.show(mContext,"设置成功");
										
										Intent intent=new Intent(mContext, MainActivity.class);
										intent.putExtra("tabhostIndex", 3);
										SettingChangeMobileActivity.this.startActivity(intent);
										SettingChangeMobileActivity.this.finish();
									}else{
										ToastUtil.show(mContext,jsonString.getString("retMessage"));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					};
					// Besides the two numbers and the code, the request carries the inherited
					// signKey, sign and memberId values, with memberId turned into a string, and a
					// fixed version of 1.0.
					List<NameValuePair> paramsCheck=new ArrayList<NameValuePair>();
					paramsCheck.add(new BasicNameValuePair("mobile", mobile));
					paramsCheck.add(new BasicNameValuePair("newMobile", newMobile));
					paramsCheck.add(new BasicNameValuePair("verifyCode", verifyCode));
					paramsCheck.add(new BasicNameValuePair("signKey",signKey));
					paramsCheck.add(new BasicNameValuePair("sign", sign));
					paramsCheck.add(new BasicNameValuePair("memberId", ""+memberId));
					paramsCheck.add(new BasicNameValuePair("version", "1.0"));
					
					NetTask task1=new NetTask(mContext, paramsCheck, callbackCheck, 1);
					task1.execute("http://api.example:8075/gateway-web/modify_mobile.htm");
				}
			}
		});
	}
	
	/**
	 * 返回单击事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and returns true so the base class does not also handle
		// the key; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
