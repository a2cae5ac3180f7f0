/*
 * Shows which third-party accounts (WeChat, Weibo, QQ) are linked to the member named by the
 * launching intent's memberId, and lets the user link or unlink each one. Every resume fetches the
 * bound list from the server, then marks each bound platform's button with the `unbind` text and a
 * highlight colour and stores its platform key. A click compares the button text with `bind`: if
 * equal, it runs the social SDK's OAuth flow and posts the key it obtains to the bind endpoint;
 * otherwise it posts the stored key to the unbind endpoint. The button text thus serves as the
 * shared binding state, and each key field must be filled by the list or by a bind before an
 * unbind click.
 */
package com.lordenix.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.network.NetTask;
import com.lordenix.network.NetTask.INetComplete;
import com.lordenix.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 */
public class SettingAccountManageActivity extends BaseCommonActivity{
	protected ImageButton btn_dlhead_top;
	protected Button btn_zhgl_qq,btn_zhgl_sjh,btn_zhgl_wx,btn_zhgl_weibo;
	protected TextView dl_head;
	protected Context mContext;
	/**
	 * Single social-service handle used for every OAuth and user-info call and for looking up SSO
	 * handlers in onActivityResult.
	 */
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * Platform keys of the bound accounts, filled from the bind list or after a successful bind
	 * and sent as platformKey when unbinding; uid holds the last key obtained from an OAuth flow.
	 */
	private String uid,wxKey,qqKey,wbKey;
	/**
	 * Button text captured at click time and compared with `bind` to choose between linking and
	 * unlinking.
	 */
	private String wxStatus,qqStatus,wbStatus;
	/**绑定文字*/
	private String bind="未绑定",unbind="解绑";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_manage);  
		Intent intent = getIntent();
		 // The activity must be started with an int extra named memberId, which every request
		 // below sends.
		 memberId = intent.getExtras().getInt("memberId");
		 findViewById();
		 setListener();
		 // Platform handlers are registered once here, before any click can start an OAuth flow.
		 addQZoneQQPlatform(this);
	     addWXPlatform(this);
	}
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the bound list is fetched again each time the screen becomes
		// visible, including after returning from an authorisation app.
		init();
	}
	/**
	 * 初始化
	 */
	private void init(){
		// mContext is first set here, and every listener and network callback uses it; onResume
		// always runs before the user can click, so it is set by then.
		mContext = this;
		initHead();
		top_head.setText("账号管理");
		//获取第三方账号信息
		INetComplete callback = new INetComplete() {
			public void complete(String stringMsg) {
				if (stringMsg != null) {
						try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String stats = jsonString.getString("retCode");
						// retCode "100" marks success; any other code, or a null response, shows
						// the fetch-failed toast, while malformed JSON is only printed.
						if ("100".equals(stats)) {
							JSONArray jsonArray = jsonString
									.getJSONArray("result");
							if(jsonArray.length()!=0){
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.getJSONObject(i);
									int platformType = item.getInt("platformType");
										// Types map 1 to WeChat, 2 to Weibo and 3 to QQ; for
										// example an entry with platformType 3 and platformKey "k"
										// puts the QQ button in the unbind state and sets qqKey to
										// "k". Unknown types are skipped, and buttons whose type
										// is absent keep their current text.
										switch (platformType) {
										case 1:
											btn_zhgl_wx.setText(unbind);
											btn_zhgl_wx.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
											wxKey = item.getString("platformKey");
											break;
										case 2:
											btn_zhgl_weibo.setText(unbind);
											btn_zhgl_weibo.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
											wbKey = item.getString("platformKey");
											break;
										case 3:
											btn_zhgl_qq.setText(unbind);
											btn_zhgl_qq.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
											qqKey = item.getString("platformKey");
											break;
										default:
											break;
										}
									}
							}							
						}else{
							ToastUtil.show(mContext, "获取绑定失败");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.show(mContext, "获取绑定失败");
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberId", memberId+""));			
		// Sends memberId to the bind-list endpoint; the callback then receives the response
		// string, or null.
		NetTask nettask = new NetTask(mContext, params, callback, 1, 2);
		nettask.execute("http://api.example:8075/gateway-web/bind_list_other_platform.htm");
	}
	/**
	 * 获取其中控件
	 */
	private void findViewById(){
		btn_dlhead_top = (ImageButton)findViewById(R.id.btn_dlhead_top);
		dl_head=(TextView)findViewById(R.id.dl_head);
		btn_zhgl_sjh=(Button) findViewById(R.id.btn_zhgl_sjh);
		btn_zhgl_wx=(Button) findViewById(R.id.btn_zhgl_wx);
		btn_zhgl_qq=(Button) findViewById(R.id.btn_zhgl_qq);
		btn_zhgl_weibo=(Button) findViewById(R.id.btn_zhgl_weibo);
	}
	/**
	 * 设置监听器
	 */
	private void setListener(){
		// Both the header text and the top image button simply close the screen.
		dl_head.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_dlhead_top.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				finish();
			}		
		});
		btn_zhgl_sjh.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent =new Intent();
				intent.setClass(SettingAccountManageActivity.this,SettingChangeMobileActivity.class);
				// Passes the inherited mobile on to the change-mobile screen and finishes this
				// one, so going back from there does not return here.
				intent.putExtra("mobile", mobile);
				startActivity(intent);
				finish();
			}		
		});
		/**
		 * ---------微信---------------------微信--------------------------微信平台------------
		 */
		btn_zhgl_wx.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				wxStatus=btn_zhgl_wx.getText().toString();
					// Equality with `bind` means WeChat is not linked yet, so OAuth starts; any
					// other text means it is linked, and the click unbinds with wxKey.
					if(bind.equals(wxStatus)){
					mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
						public void onStart(SHARE_MEDIA platform) {
							/*授权开始*/
							Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
						}
						public void onError(SocializeException e, SHARE_MEDIA platform) {
							Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
						}
						public void onComplete(Bundle value, SHARE_MEDIA platform) {
							// Authorisation counts as successful only when the bundle holds a
							// non-empty uid.
							if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
								Toast.makeText(mContext, "授权成功.", Toast.LENGTH_SHORT).show();
								// For WeChat the key is taken from the fetched user info rather
								// than from the auth bundle.
								mController.getPlatformInfo(mContext, SHARE_MEDIA.WEIXIN, new UMDataListener(){
									@Override
									public void onStart() {
										Toast.makeText(mContext, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
									}
									public void onComplete(int status, Map<String, Object> info) {
										if(status == 200 &&info != null){	
											// openid becomes the platformKey sent with type 1;
											// calling toString throws if the map has no openid
											// entry.
											uid = info.get("openid").toString();
											member_bind_other_platform(uid,1);
											ToastUtil.show(mContext, "正在绑定...");
										} else {
							        			Log.d("TestData", "发生错误："+status);
										}
									}									
								});	
							}else{
								Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
								}
							}
						public void onCancel(SHARE_MEDIA platform) {
							Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
							} 	
						});
				}else{//微信解绑
					member_unbind_other_platform(wxKey,1);
				}
			}
		});
		/**
		 * ---------QQ----------QQ---------QQ----------------QQ--------QQ---------------QQ---------
		 */
		btn_zhgl_qq.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				qqStatus=btn_zhgl_qq.getText().toString();
				if(bind.equals(qqStatus)){
				mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
						Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
						}
					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
						// QQ skips the user-info fetch: the uid from the auth bundle itself is
						// sent as the key with type 3.
						if (value == null || TextUtils.isEmpty(value.getString("uid"))) {
							Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
							return;
						}
						uid = value.get("uid").toString();
						member_bind_other_platform(uid,3);
						Toast.makeText(mContext, "正在绑定...", Toast.LENGTH_SHORT).show();	
					}
					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
					}
				});
				}else{//QQ解绑
					member_unbind_other_platform(qqKey,3);
				}
			}
		});
		
		
		/**
		 * ----------微博-----------微博------------微博 ----------微博------------微博
		 * 
		 */
		btn_zhgl_weibo.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				wbStatus=btn_zhgl_weibo.getText().toString();
				if(bind.equals(wbStatus)){
				// Weibo's SSO handler is installed on each bind click, before authorisation
				// starts, so onActivityResult can find it for the returning result.
				mController.getConfig().setSsoHandler(new SinaSsoHandler());
				mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, new UMAuthListener() {
					public void onStart(SHARE_MEDIA platform) {}		
					public void onError(SocializeException e, SHARE_MEDIA platform) {}		
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
							mController.getPlatformInfo(mContext, SHARE_MEDIA.SINA, new UMDataListener() {
							        @Override
							        public void onStart() {
							            Toast.makeText(mContext, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
							        }
							        @Override
							        public void onComplete(int status, Map<String, Object> info) {
							        		if(status == 200 &&info != null){
							        			try {
							        				// Weibo's key is the uid from the user info; the
							        				// catch logs any exception, such as the one a
							        				// missing uid entry causes, and binding is skipped.
							        				uid = info.get("uid").toString();
							        				member_bind_other_platform(uid,2);
							        				ToastUtil.show(mContext, "正在绑定...");
										} catch (Exception e) {
											Log.d("TestData",e.getLocalizedMessage());
										}
							        		} else {
							        			Log.d("TestData", "发生错误："+status);
							        		}
							        }
							        });
							// Shown as soon as the info request starts, before its result arrives.
							Toast.makeText(mContext, "授权成功.", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
							}
						}
					public void onCancel(SHARE_MEDIA platform) {}	
					});
				}else{//微博解绑
				// wbKey must already hold the key from the bind list or an earlier bind; it is
				// sent unchanged.
				member_unbind_other_platform(wbKey,2);
			}
			}
		});
	}
	 /** 
     * 按键监听事件 
     * @param keyCode 
     * @param event 
     * @return 
     */  
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	// 回退可以退出     	 
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
	   	  // Back closes the screen and consumes the event, so the superclass never handles it.
	   	  finish(); 		
		  return true;
        }  
        return super.onKeyDown(keyCode, event);  
    } 
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorisation that comes back through an activity result reaches its handler only
		// through this lookup; request codes without a registered handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
           }
      }
	//添加QQ,QQ空间平台
	public void addQZoneQQPlatform(Activity activity){
	// QQ and QZone use the same app id and key from Constants.
	String appId = Constants.QZone_appId;
	String appKey = Constants.QZone_appKey;
	//添加QQ支持, 并且设置QQ分享内容的target url
	UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, appId, appKey);
	qqSsoHandler.setTargetUrl("http://www.umeng.com");
	qqSsoHandler.addToSocialSDK();
	//添加QQ空间支持
	QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, appId, appKey);
	qZoneSsoHandler.addToSocialSDK();
	}
	//添加微信，微信圈平台
	public void addWXPlatform(Activity activity){
		String appId = Constants.WXPlatform_appId;
		String appSecret = Constants.WXPlatform_appSecret;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(activity,appId,appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,appId,appSecret);
		// A second WeChat handler with the same credentials is marked for the circle feed, so both
		// WeChat targets get registered.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	   /**
     * @param platformKey 第三方平台用户标识
     * @param platformType 1:微信 2:微博 3:QQ
     */
    public void member_bind_other_platform(final String platformKey,final int platformType){
		// On success the matching button switches to the unbind state and the key is stored, so
		// the next click on it unbinds with this same key.
		INetComplete callback = new INetComplete() {
			public void complete(String stringMsg) {
				if (stringMsg != null) {
						try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String stats = jsonString.getString("retCode");
						if ("100".equals(stats)) {
							ToastUtil.show(mContext, "绑定成功");
							switch (platformType) {
							case 1:
								btn_zhgl_wx.setText(unbind);
								wxKey = platformKey;
								btn_zhgl_wx.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
								break;
							case 2:
								btn_zhgl_weibo.setText(unbind);
								wbKey = platformKey;
								btn_zhgl_weibo.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
								break;
							case 3:
								btn_zhgl_qq.setText(unbind);
								qqKey = platformKey;
								btn_zhgl_qq.setBackgroundColor(getResources().getColor(R.color.btn_f9d000));
								break;
							default:
								break;
							}
						}else{
							ToastUtil.show(mContext, "绑定失败，请重试");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastUtil.show(mContext, "绑定失败，请重试");
				}
			}
		};
		// Posts memberId, the platform key and the numeric type; for example, memberId 7, key
		// "abc" and type 3 become memberId=7, platformKey=abc, platformType=3.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("memberId", memberId+""));	
		params.add(new BasicNameValuePair("platformKey", platformKey));
		params.add(new BasicNameValuePair("platformType", platformType+""));	
		NetTask nettask = new NetTask(mContext, params, callback, 1, 2);
		nettask.execute("http://api.example:8075/gateway-web/bind_other_platform.htm");
	}
    /**
     * 第三方解绑
     * @param platformKey 第三方平台用户标识
     * @param platformType 1:微信 2:微博 3:QQ
     */
    public void member_unbind_other_platform(String platformKey,final int platformType){
	// On success the button text returns to `bind` with a grey background; the stored key field is
	// left unchanged, but the next click binds again because the text now equals `bind`.
	INetComplete callback = new INetComplete() {
		public void complete(String stringMsg) {
			if (stringMsg != null) {
					try {
					JSONObject jsonString = new JSONObject(stringMsg);
					String stats = jsonString.getString("retCode");
					if ("100".equals(stats)) {
						ToastUtil.show(mContext, "解绑成功");
						switch (platformType) {
						case 1:
							btn_zhgl_wx.setText(bind);
							btn_zhgl_wx.setBackgroundColor(getResources().getColor(R.color.bg_eeeeee));
							break;
						case 2:
							btn_zhgl_weibo.setText(bind);
							btn_zhgl_weibo.setBackgroundColor(getResources().getColor(R.color.bg_eeeeee));
							break;
						case 3:
							btn_zhgl_qq.setText(bind);
							btn_zhgl_qq.setBackgroundColor(getResources().getColor(R.color.bg_eeeeee));
							break;
						default:
							break;
						}
					}else{
						ToastUtil.show(mContext, "解绑失败，请重试");
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.show(mContext, "解绑失败，请重试");
			}
		}
	};
	// Uses the same parameter layout as binding, sent to the unbind endpoint.
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("memberId", memberId+""));	
	params.add(new BasicNameValuePair("platformKey", platformKey));
	params.add(new BasicNameValuePair("platformType", platformType+""));	
	NetTask nettask = new NetTask(mContext, params, callback, 1, 2);
	nettask.execute("http://api.example:8075/gateway-web/unbind_other_platform.htm");
    }
}
