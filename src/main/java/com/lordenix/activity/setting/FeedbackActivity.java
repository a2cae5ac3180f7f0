/*
 * Collects free-text feedback from the user and submits it with the inherited memberId, signKey
 * and sign to the feedback service. onCreate builds the view and wires Cancel and Submit. Submit
 * rejects empty text and disables itself while the request is in flight. The NetTask callback
 * reads retCode from the JSON reply. On success it closes the page; on every failure path it
 * re-enables the button so the user can retry.
 */
package com.lordenix.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.network.NetTask;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈信息
 * 
 */
public class FeedbackActivity extends BaseCommonActivity {
	protected Context mContext;
	/**
	 * Reset to false on a successful submit.
	 */
	private Boolean isSubmit=false;
	private String adviceText;
	protected ClearEditText filter_edit_feedback;
	protected TextView tv_cancal;
	protected TextView tv_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViewById();
		setListener();
		mContext= this;
		if(!isLogin()){
			return;
		}
	}
	private void findViewById() {
		filter_edit_feedback = (ClearEditText) findViewById(R.id.filter_edit_feedback);
		tv_cancal = (TextView) findViewById(R.id.tv_cancal);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
	}
	private void setListener() {
		tv_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Trimming means text of only spaces is treated as empty and blocked by the check
				// below.
				adviceText=filter_edit_feedback.getText().toString().trim();
				if(ToolUtils.isEmpty(adviceText)){
					ToastUtil.show(mContext, "意见反馈信息不可为空");
					return;
				}
				// Disabling the button blocks duplicate submissions until the callback decides the
				// outcome.
				tv_submit.setClickable(false);
				NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
					@Override
					public void complete(String stringMsg) {
						// Each non-success branch below restores clickability; if one were
						// dropped, the button would stay dead after that failure.
						if(stringMsg != null){
							try {
								JSONObject jsonString = new JSONObject(stringMsg);
								String status = jsonString.getString("retCode");
								// Only the string "100" counts as success; any other code shows
								// the server's retMessage.
								if("100".equals(status)){
									ToastUtil.show(mContext, "提交成功");
									isSubmit=false;
									finish();
								}else{
									ToastUtil.show(mContext, jsonString.getString("retMessage"));
									tv_submit.setClickable(true);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								tv_submit.setClickable(true);
							}
						}else{
							tv_submit.setClickable(true);
						}
					}
				};
				List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
				// The text goes under the adviceText key, unlike the report page, which sends its
				// reason as memo.
				paramsCheck.add(new BasicNameValuePair("adviceText",adviceText));
				paramsCheck.add(new BasicNameValuePair("memberId",memberId+""));
				paramsCheck.add(new BasicNameValuePair("signKey",signKey));
				paramsCheck.add(new BasicNameValuePair("sign",sign));
				paramsCheck.add(new BasicNameValuePair("version", "1.0"));

				new NetTask(mContext, paramsCheck, callbackCheck, 1).execute("http://api.example:8075/gateway-web/advice_commit.htm");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by finishing, so the default back handling is not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
