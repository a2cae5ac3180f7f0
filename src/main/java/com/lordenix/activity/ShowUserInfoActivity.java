/*
 * Shows a read-only profile of one member. The member id comes from the launching intent, and one
 * request to the personal-member query endpoint fetches the profile. Its callback fills the text
 * views and the avatar image. onCreate must run findViewById before setListener and init, because
 * both use the view fields it fills. The loading dialog is shown before the request and dismissed
 * in the callback's finally block, whatever the response. Both back controls only finish the
 * activity.
 */
package com.lordenix.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.network.NetTask;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowUserInfoActivity extends BaseCommonActivity {

	protected ImageButton btn_dlhead_top;
	protected TextView dl_head;
	protected TextView text_member_info_address; 
	protected RelativeLayout layout_member_info_tx;
	protected RelativeLayout layout_member_info_name;
	protected RelativeLayout layout_member_info_address;
	protected RelativeLayout layout_member_info_qm;
	protected RelativeLayout layout_member_info_gameinfo;
	protected RelativeLayout layout_member_info_gameinfo_qf;
	protected RelativeLayout layout_member_info_gameinfo_id;
	protected ImageView imgbtn_member_info_tx;
	protected TextView text_member_info_name;
	protected TextView text_member_info_sex;
	protected TextView text_member_info_qm;
	protected TextView text_member_info_gameinfo_qf;
	protected TextView text_member_info_gameinfo_id;
	protected LinearLayout ll_member_info_tx;
	/**
	 * The member whose profile is shown. init reads it from the "memberId" intent extra, and it is
	 * sent as the only request parameter.
	 */
	private int mMemberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.show_user_info);
		findViewById();
		setListener();
		init();
	}

	private void findViewById(){
		this.btn_dlhead_top = (ImageButton)this.findViewById(R.id.btn_dlhead_top);
		this.dl_head = (TextView)this.findViewById(R.id.dl_head);
		this.imgbtn_member_info_tx = (ImageView)this.findViewById(R.id.imgbtn_member_info_tx);
		this.text_member_info_name = (TextView)this.findViewById(R.id.text_member_info_name);
		this.text_member_info_sex = (TextView)this.findViewById(R.id.text__member_info_sex);
		this.text_member_info_address = (TextView)this.findViewById(R.id.text_member_info_address);
		this.text_member_info_qm = (TextView)this.findViewById(R.id.text_member_info_qm);
		this.text_member_info_gameinfo_qf = (TextView)this.findViewById(R.id.text_member_info_gameinfo_qf);
		this.text_member_info_gameinfo_id = (TextView)this.findViewById(R.id.text_member_info_gameinfo_id);
		this.ll_member_info_tx = (LinearLayout)this.findViewById(R.id.ll_member_info_tx);
	}
	
	private void init(){
		initHead();
		// top_head is usable only after initHead has run, so the title is set after that call.
		top_head.setText("个人资料");
		Intent intent = this.getIntent();
		// getExtras() must not be null, so the activity has to be started with an extras bundle. A
		// bundle without "memberId" gives 0, and 0 is then sent as the id.
		mMemberId = intent.getExtras().getInt("memberId");
		getData();
	}

	/**
	 * Sends memberId asynchronously. All view updates happen in the complete callback, so the
	 * screen stays empty behind the loading dialog until the response arrives.
	 */
	private void getData() {
		loadingDialog.show();
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete(){

			@Override
			public void complete(String stringMsg) {
				try {
					// A null response skips all parsing, and only the finally block runs to close
					// the dialog.
					if (stringMsg != null) {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						// Only retCode "100" counts as success. Any other code shows the server's
						// retMessage as a toast.
						if ("100".equals(status)) {
							JSONObject result = jsonString.getJSONObject("result");
							// A missing or JSON-null headerUrl goes straight to the bundled
							// default avatar. Otherwise ToolUtils.getHttpUrl turns the path into a
							// full URL, which is loaded asynchronously.
							String headerUrl = result.isNull("headerUrl") ? null : result.getString("headerUrl");
							if(headerUrl != null){
								ShowUserInfoActivity.this.loader.downloadImage(ToolUtils.getHttpUrl(headerUrl), 
										false, new AsyncImageLoader.ImageCallback() {

									@Override
									public void onImageLoaded(Bitmap imageBitmap,
											String imageUrl) {
										// A null bitmap from the loader also falls back to the
										// default avatar, so the image view is never left unset.
										if(imageBitmap != null){
											ShowUserInfoActivity.this.imgbtn_member_info_tx.setImageBitmap(imageBitmap);
										}
										else{
											ShowUserInfoActivity.this.imgbtn_member_info_tx.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
										}
									}
								});
							}else{
								ShowUserInfoActivity.this.imgbtn_member_info_tx.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar));
							}
							
							// A missing name shows an empty string, while each of the other five
							// fields shows the same placeholder text when null.
							ShowUserInfoActivity.this.text_member_info_name.setText(result.isNull("memberName")?"":result.getString("memberName"));
							ShowUserInfoActivity.this.text_member_info_sex.setText(result.isNull("gender")?"未填写":result.getString("gender"));
							ShowUserInfoActivity.this.text_member_info_address.setText(result.isNull("address")?"未填写":result.getString("address"));
							ShowUserInfoActivity.this.text_member_info_qm.setText(result.isNull("memberSign")?"未填写":result.getString("memberSign"));
							ShowUserInfoActivity.this.text_member_info_gameinfo_qf.setText(result.isNull("areaId")?"未填写":result.getString("areaId"));
							ShowUserInfoActivity.this.text_member_info_gameinfo_id.setText(result.isNull("gameId")?"未填写":result.getString("gameId"));
							ShowUserInfoActivity.this.loadingDialog.dismiss();
						}else {
							ToastUtil.show(mContext,  jsonString.getString("retMessage"));
						}

					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing retCode, result or retMessage field, ends up
					// here and shows a parse-failure toast.
					e.printStackTrace();
					ToastUtil.show(mContext, "数据解析失败");
				} finally {
					// Runs on every path, including the null-response and error-code cases, so the
					// dialog is closed however the callback ends.
					ShowUserInfoActivity.this.loadingDialog.dismiss();
				}
			}
		};
		String urlCheck = "http://gateway.example:8075/gateway-web/query_personal_member.htm";
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("memberId",  mMemberId+""));
		// The callback is built first and runs later, when NetTask finishes the request.
		new NetTask(mContext, paramsCheck,callbackCheck,1).execute(urlCheck);
	}

	
	private void setListener(){
		// The header back button and the header title both close the screen.
		btn_dlhead_top.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ShowUserInfoActivity.this.finish();
			}
			
		});
		dl_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowUserInfoActivity.this.finish();
			}
		});
	}
	
	
	
}
