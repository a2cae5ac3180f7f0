/*
 * Shows the logged-in member's own profile tab. On every resume it reads memberId, signKey and
 * sign from SPUtils. If memberId is 0 it switches the host tabs back to the home tab; otherwise it
 * posts the three values to the personal-member query and fills the name, count labels and avatar
 * from the reply's "result" object, copying each field into the shared yxqAapplication.userInfo.
 * Click listeners open member info for a result (request code 1), collections, settings, feedback
 * and the dynamics zone, or ask MainActivity to swap in the friend or fan list. onActivityResult
 * redraws the name and avatar, and the back key asks before killing the process.
 */
package com.lordenix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.activity.attention.FriendActivity;
import com.lordenix.activity.funs.FunsActivity;
import com.lordenix.activity.index.MineActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.network.NetTask;
import com.lordenix.util.SPUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩家主页
 */
public class MeActivity extends BaseCommonActivity {
	/**
	 * Labels for the name and the dynamics, attention, fan and total-good counts; init overwrites
	 * them on every successful profile reply.
	 */
	private TextView userName,Text_me_dt,Text_me_gz,Text_me_funs,me_text_allgoodnum;//玩家名
	private LinearLayout layout_me_dt,layout_me_gz,layout_me_funs;//动态，关注，粉丝
	private ImageView img_me_logo;
	private RelativeLayout layout_me_userid;//用户个人资料
	private RelativeLayout rtl_me_sc,rtl_me_sz,rtl_me_yjfk;//玩家收藏、设置、意见反馈
	/**
	 * Equals Activity.RESULT_CANCELED, so onActivityResult ignores results from a child that was
	 * cancelled or closed without setting a result.
	 */
	private static final int NONE = 0;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// Assigned before super.onCreate, so mContext already points at this activity while
			// the base onCreate runs.
			mContext=this;
			super.onCreate(savedInstanceState);		
			setContentView(R.layout.me);
			
			// Must run before setListener, because every listener is attached to a view looked up
			// here and a null field would throw.
			findViewById();// 页面元素初使化
		    setListener();	              //设置监听
		}
		@Override
		protected void onResume() {
			super.onResume();	
			// The profile is fetched here rather than in onCreate, so it is reloaded each time the
			// tab returns. For example, after logging out in SettingActivity the preferences are
			// cleared, memberId reads as 0 and the tab jumps back to home.
			init();
		}
		/**
		 * 初使化
		 * 
		 */
		private void findViewById() {
			userName=(TextView) findViewById(R.id.Text_me_member_name);
			Text_me_dt =(TextView)findViewById(R.id.Text_me_dt);
			Text_me_gz=(TextView)findViewById(R.id.Text_me_gz);
			Text_me_funs=(TextView)findViewById(R.id.Text_me_funs);
			me_text_allgoodnum=(TextView)findViewById(R.id.me_text_allgoodnum);
			img_me_logo=(ImageView)findViewById(R.id.img_me_logo);
			layout_me_userid=(RelativeLayout)findViewById(R.id.layout_me_userid);//玩家ID栏
			rtl_me_sc=(RelativeLayout)findViewById(R.id.rtl_me_sc);//玩家收藏
			rtl_me_sz=(RelativeLayout)findViewById(R.id.rtl_me_sz);//设置
			rtl_me_yjfk=(RelativeLayout)findViewById(R.id.rtl_me_yjfk);//意见反馈
			layout_me_dt=(LinearLayout)findViewById(R.id.layout_me_dt);//动态
			layout_me_gz=(LinearLayout)findViewById(R.id.layout_me_gz);//关注
			layout_me_funs=(LinearLayout)findViewById(R.id.layout_me_funs);//粉丝
		}

		/**
		 * 监听
		 */
		private void setListener() {
			

			layout_me_userid.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{	
					Intent intent = new Intent();
		            intent.setClass(mContext, MemberInfoActivity.class);	           
		            Bundle bundle = new Bundle();
		            // Request code 1 is the only code onActivityResult acts on.
		            bundle.putInt("memberId",getLoginMemberId());
		            intent.putExtras(bundle);
		            startActivityForResult(intent, 1);
				}
		    });	
			rtl_me_sc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,MineActivity.class);
					Bundle data = new Bundle();
					// MineActivity receives the list endpoint and the member id as extras and
					// shows the collected items from them.
					data.putString("fetchDateUrl", "http://api.example:8075/gateway-web/dynamic_collect_list.htm");
					data.putInt("memberId", getLoginMemberId());
					intent.putExtras(data);
					startActivity(intent);					
				}
			});
			rtl_me_sz.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
		            intent.setClass(mContext, SettingActivity.class);	           
		            startActivity(intent);
				}
			});
			rtl_me_yjfk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FeedbackAgent agent = new FeedbackAgent(mContext);
					agent.startFeedbackActivity();	
				}
			});
			
			layout_me_dt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
	            	intent.setClass(mContext, UserZoneActivity.class);
	            	intent.putExtra("fetchDateUrl","http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
	            	// This memberId is not the local declared inside init, which is out of scope
	            	// here; it resolves to a member visible to the class.
	            	intent.putExtra("memberId", memberId);
	            	startActivity(intent);
				}
			});
			layout_me_gz.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// No extras are passed; the host MainActivity swaps the content to
					// FriendActivity.
					MainActivity.changeTo(1, FriendActivity.class, null);
					
				}
			});
			layout_me_funs.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MainActivity.changeTo(1, FunsActivity.class, null);
				}
			});
            
			
		}

		private void init() {
			initHead();
			top_head.setText("我");
			 // The defaults mark a missing login: 0 for memberId, and empty strings for signKey
			 // and sign.
			 int memberId =(Integer) SPUtils.get(getApplicationContext(), "memberId", 0);
		        String signKey = (String)SPUtils.get(getApplicationContext(), "signKey", "");
		        String sign = (String)SPUtils.get(getApplicationContext(), "sign", "");
			if(memberId==0){
				// 未登录时切回首页
				MainActivity.tabHost.setCurrentTabByTag("首页");
				RadioButton button = (RadioButton) MainActivity.radioGroup.findViewById(R.id.main_tab_index);
				button.setChecked(true);
				
			}else{
		        NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
					@Override
					public void complete(String stringMsg) {
						// A null reply is dropped silently, and the labels keep whatever they
						// showed before.
						if (stringMsg != null) {
							try {
								JSONObject jsonString = new JSONObject(stringMsg);
								String status = jsonString.getString("retCode");

								// Only retCode "100" counts as success; any other code shows the
								// server's retMessage as a toast. A missing retCode throws
								// JSONException, which is caught below.
								if ("100".equals(status)) {
									JSONObject result = jsonString.getJSONObject("result");
									// isNull is true both for an absent key and for a JSON null,
									// so either case takes the default-avatar branch.
									String headerUrl = result.isNull("headerUrl") ? null : result.getString("headerUrl");
									if (headerUrl != null) {
										yxqAapplication.userInfo.setHeaderUrl(headerUrl);
										// The download is asynchronous. The callback sets the view
										// and caches the bitmap only when one arrives, so a failed
										// download leaves the previous avatar in place.
										loader.downloadImage(ToolUtils.getHttpUrl(headerUrl), false,
												new AsyncImageLoader.ImageCallback() {
													@Override
													public void onImageLoaded(Bitmap bitmap, String imageUrl) {
														if(bitmap != null)
														{
															img_me_logo.setImageBitmap(bitmap);
															yxqAapplication.userInfo.setBitmap(bitmap);
														}
													}
												});
									} else {
										// The default avatar is cached in userInfo only;
										// img_me_logo itself is not changed in this branch.
										yxqAapplication.userInfo.setBitmap(BitmapFactory.decodeResource(getResources(),
												R.drawable.default_avatar));
									}
									userName.setText(result.isNull("memberName") ? "" : result.getString("memberName"));
									// Count fields are read with getString, with no null check. If
									// one is missing, JSONException skips all the userInfo updates
									// below.
									Text_me_dt.setText(result.getString("dynamicNum"));
									Text_me_gz.setText(result.getString("attentionNum"));
									Text_me_funs.setText(result.getString("fansNum"));
									me_text_allgoodnum.setText(result.getString("goodNum"));

									// Nullable fields fall back to 0 for numbers and to "" for
									// strings, so userInfo never receives null from this reply.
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

									// Stored a second time so that a missing header leaves "" in
									// userInfo instead of the earlier value.
									yxqAapplication.userInfo.setHeaderUrl(headerUrl == null ? "" : headerUrl);

								} else {
									ToastUtil.show(mContext, jsonString.getString("retMessage"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				};

				List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();

				// The id travels as a decimal string; for example, 42 becomes "42".
				paramsCheck.add(new BasicNameValuePair("memberId", "" + memberId));
				paramsCheck.add(new BasicNameValuePair("signKey", signKey));
				paramsCheck.add(new BasicNameValuePair("sign", sign));

				NetTask nt = new NetTask(mContext, paramsCheck, callbackCheck, 1);
				nt.execute("http://api.example:8075/gateway-web/query_personal_member.htm");
				
				
				
			}
		}
		
		
		
		/**
		 * 子页面返回结果时执行，取消返回时不做处理
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			getContentResolver();
			// A cancelled child returns here before super.onActivityResult is called.
			if (resultCode == NONE){
				return;
			}
			// 获得返回值，是用户名
			if (requestCode == 1) {
				// Only the name comes back through the Intent; the avatar is taken from the bitmap
				// cached in userInfo by the download callback or the default branch.
				String MyuserName = data.getStringExtra("MyuserName");
				userName.setText(MyuserName);
				//获取缓存的图像
				img_me_logo.setImageBitmap(yxqAapplication.userInfo.getBitmap());
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		/**
		 * 返回关闭程序
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				try {
				// 实例化dialog
				CustomDialog.Builder builder = new CustomDialog.Builder(getParent());
				builder.setMessage("你确定退出吗？")
						.setPositiveButton("确定",
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The analytics agent is notified before killProcess ends
										// the whole app process, not just this activity.
										MobclickAgent.onKillProcess(mContext);
										int pid = android.os.Process.myPid();
										android.os.Process.killProcess(pid);
									}
								})
						.setNegativeButton("返回",
										new android.content.DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
				builder.create().show();
				} catch (Exception e) {
					finish();						
				}
				// Returning true consumes the back key, so the default finish does not run while
				// the dialog is shown.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

}
