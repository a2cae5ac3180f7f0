/*
 * Lets a logged-in user report a dynamic item by typing a reason and sending it to the report
 * service. onCreate builds the view, wires the buttons and reads the dynamic ID and member ID from
 * the launching Intent's extras. The submit listener checks the reason, bundles it with those IDs
 * and the inherited signKey and sign into form pairs, and hands them to NetTask. The completion
 * callback reads retCode from the JSON reply and either closes the page or shows the server's
 * message.
 */
package com.lordenix.activity.setting;

import android.content.Context;
import android.content.Intent;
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
 * 举报活动
 * 
 */
public class DynamicReportActivity extends BaseCommonActivity {
	protected Context mContext;
	/**
	 * Set from the launch extras and sent as the dynamicId form value on submit.
	 */
	private Integer dynamicId;//动态ID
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
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt yields 0 for a missing key, so a launch without these extras reports
		// against ID 0.
		dynamicId = bundle.getInt("dynamicId");
		memberId = bundle.getInt("memberId");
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
				// Reading and trimming at click time means the current text is used, and a reason
				// of only spaces counts as empty.
				adviceText=filter_edit_feedback.getText().toString().trim();
				if(ToolUtils.isEmpty(adviceText)){
					ToastUtil.show(mContext, "举报原因不可为空");
					return;
				}
				// The callback gets the raw response text; a null reply is ignored with no message
				// to the user.
				NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
					@Override
					public void complete(String stringMsg) {
						if(stringMsg != null){
							try {
								JSONObject jsonString = new JSONObject(stringMsg);
								String status = jsonString.getString("retCode");
								// retCode is compared as a string, so "100" closes the page after
								// a success toast, while any other code shows retMessage and
								// leaves the form open for another try.
								if("100".equals(status)){
									ToastUtil.show(mContext, "提交成功");
									finish();
								}else{
									ToastUtil.show(mContext, jsonString.getString("retMessage"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};
				List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
				paramsCheck.add(new BasicNameValuePair("memo",adviceText));
				// The int IDs are sent as decimal strings, for example a memberId of 42 becomes
				// "42".
				paramsCheck.add(new BasicNameValuePair("memberId",memberId+""));
				paramsCheck.add(new BasicNameValuePair("dynamicId",dynamicId+""));
				paramsCheck.add(new BasicNameValuePair("signKey",signKey));
				paramsCheck.add(new BasicNameValuePair("sign",sign));
				paramsCheck.add(new BasicNameValuePair("version", "1.0"));

				new NetTask(mContext, paramsCheck, callbackCheck, 1).execute("http://api.example:8075/gateway-web/dynamic_report.htm");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page directly and returns true so the default back handling does not
		// also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
