/*
 * Shows a full-screen popup for one dynamic post that lets the user share it to five social
 * platforms, collect or uncollect it, or open a report screen. The constructor does all the setup:
 * it copies the share data into fields, inflates and shows the view, then registers platform
 * handlers and per-platform share content on the shared Umeng service. Only after that are the
 * click listeners wired. Share taps go through directShare, which posts through the service and
 * toasts the result code. Collect taps go through addCollect, which sends a NetTask request and,
 * on success, updates share_isCollected and broadcasts the new state.
 */
package com.lordenix.activity.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.activity.setting.DynamicReportActivity;
import com.lordenix.android.R;
import com.lordenix.config.Constants;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.network.NetTask;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PopupWindows extends PopupWindow {

	private TextView text_share_v2_feedback;
	/**
	 * Id of the shared post. It is appended to the share URL, sent with collect requests and
	 * passed to the report screen.
	 */
	private Integer dynamicId;
	/**
	 * A value greater than zero is treated by the collect handler as a logged-in member. It is
	 * also sent with collect requests and report intents.
	 */
	private Integer memberId;
	/**
	 * Target URL built from dynamicId in the constructor. It is used by every platform's share
	 * content and by the QQ SSO handler.
	 */
	private String  mShardUrl;
	private Context mContext;
	private Activity mActivity;
	private RelativeLayout layout_share_view;
	/*******************************/
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	private SHARE_MEDIA mPlatform = SHARE_MEDIA.SINA;
	
	private String share_title="66";
	private String share_Content="";
	private String share_urlImage="";
	private String share_thumb="";
	
	/**
	 * "1" means the post is collected; any other value, including empty, means it is not. The
	 * field is rewritten after a successful collect request, so the next collect tap in the same
	 * popup goes the other way.
	 */
	private String share_isCollected="";

	public PopupWindows(Context myContext, View parent,Activity myActivity , Integer myDynamicId,Integer myMemberId,String mShare_title,String mShare_Content,String mShare_urlImage,String mShare_thumb,String isCollected) {
		
		mContext  = myContext;
		mActivity = myActivity;
		mShardUrl = "http://app.example/shareInfo.html?shareId=" + myDynamicId ;
		dynamicId = myDynamicId;
		memberId  = myMemberId;
		
		this.share_title    =mShare_title; 
		this.share_Content  =mShare_Content; 
		this.share_urlImage =mShare_urlImage; 
		this.share_thumb    =mShare_thumb; 
		this.share_isCollected = isCollected;

		View view = View.inflate(myContext, R.layout.share_view, null);
		// The whole view fades in while the inner panel slides in from the left, using two
		// separate animations.
		view.startAnimation(AnimationUtils.loadAnimation(myContext,R.anim.fade_ins));
		
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.rtl_share_view_main);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(myContext,R.anim.push_left_in));

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		
		// PopupWindow reacts to outside touches only when it has a background, so an empty
		// BitmapDrawable is set to go with setOutsideTouchable.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The popup is shown before the listeners are attached. This is harmless because the
		// constructor runs to the end on the UI thread before any click can be delivered.
		showAtLocation(parent, Gravity.TOP, 0, 0);
		update();
		
		// Like ibnt_share_info and the outer layout, this button only dismisses the popup.
		ImageButton return_back_btn = (ImageButton) view.findViewById(R.id.btn_login_qq);
		ImageButton ibnt_share_info = (ImageButton) view.findViewById(R.id.ibnt_share_info);
		TextView dl_head = (TextView) view.findViewById(R.id.dl_head);
		text_share_v2_feedback = (TextView) view.findViewById(R.id.text_share_v2_feedback);
		
		dl_head.setText("详情");
		
		RelativeLayout rtl_share_view_wx_friend_group = (RelativeLayout) view.findViewById(R.id.rtl_share_view_wx_friend_group);
		RelativeLayout rtl_share_view_wx_friend = (RelativeLayout) view.findViewById(R.id.rtl_share_view_wx_friend);
		RelativeLayout rtl_share_view_qq_zone = (RelativeLayout) view.findViewById(R.id.rtl_share_view_qq_zone);
		RelativeLayout rtl_share_view_qq_friend = (RelativeLayout) view.findViewById(R.id.rtl_share_view_qq_friend);
		RelativeLayout rtl_share_view_weibo = (RelativeLayout) view.findViewById(R.id.rtl_share_view_weibo);
		
		RelativeLayout rtl_share_view_sc = (RelativeLayout) view.findViewById(R.id.rtl_share_view_sc);
		RelativeLayout rtl_share_view_jubao = (RelativeLayout) view.findViewById(R.id.rtl_share_view_jubao);
		RelativeLayout layout_share_view = (RelativeLayout) view.findViewById(R.id.layout_share_view);
		
		// Only the collected state changes this label. Otherwise the text from the layout stays.
		if(!StringUtils.isEmpty(share_isCollected)  && "1".equals(share_isCollected)){
			text_share_v2_feedback.setText("取消收藏");
		}

		// Handlers and share content must be registered on mController before any directShare
		// call. Every share listener relies on this order.
		configPlatforms();
		setShareContent(); 
		
		layout_share_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindows.this.dismiss();
			}
		});
		
		return_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindows.this.dismiss();
			}
		});
		
		ibnt_share_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PopupWindows.this.dismiss();
			}
		});
		
		//分享到微信朋友圈
		rtl_share_view_wx_friend_group.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ToastUtil.show(mContext, "分享到微信朋友圈");
				// directShare is called before the popup is dismissed. Its result toast uses
				// mActivity, so it still appears after the popup is closed.
				directShare(SHARE_MEDIA.WEIXIN_CIRCLE);
				PopupWindows.this.dismiss();
			}
		});
		
		//分享到微信好友
		rtl_share_view_wx_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ToastUtil.show(mContext, "分享到微信好友");
				directShare(SHARE_MEDIA.WEIXIN);
				PopupWindows.this.dismiss();
			}
		});
		
		//分享到QQ空间
		rtl_share_view_qq_zone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ToastUtil.show(mContext, "分享到QQ空间");
				directShare(SHARE_MEDIA.QZONE);
				PopupWindows.this.dismiss();
			}
		});
		
		//分享到QQ好友
		rtl_share_view_qq_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				ToastUtil.show(mContext, "分享到QQ好友");
				directShare(SHARE_MEDIA.QQ);
				PopupWindows.this.dismiss();
			}
		});
		
		//直接分享到新浪微博
		rtl_share_view_weibo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				directShare(SHARE_MEDIA.SINA);
				ToastUtil.show(mContext, "分享到微博");
				PopupWindows.this.dismiss();
			}
		});
		
		rtl_share_view_sc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup is dismissed before the request starts, so the user sees the outcome
				// only as a toast. A collected post ("1") sends a cancel via addCollect(false);
				// any other state sends addCollect(true). A memberId of zero or less opens the
				// login dialog instead.
				if(memberId > 0){
					
					if(!StringUtils.isEmpty(share_isCollected)  && "1".equals(share_isCollected)){
						PopupWindows.this.dismiss();
						
						addCollect(false);
						
					}else{
						PopupWindows.this.dismiss();
						
						addCollect(true);
					}
					
				}else{
					PopupWindows.this.dismiss();
					//登录 ~ 跳转
					LoginDailog.dailog(mContext);
				}
			}
		});
		
		rtl_share_view_jubao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				//验证是否已经登录
				String sign = "" + SPUtils.get(mContext, "sign", ""); 
				
				if(StringUtils.isEmpty(sign)){
					//登录 ~ 跳转
					LoginDailog.dailog(mContext);
				}else{
					//跳转到举报界面
					Intent intent = new Intent(mContext, DynamicReportActivity.class);
					intent.putExtra("dynamicId", dynamicId);
					intent.putExtra("memberId", memberId);
					// The report screen is started from the host Activity, not from the context.
					// The popup is closed only when navigation actually happens.
					mActivity.startActivity(intent);
					PopupWindows.this.dismiss();
				}
			}
		});
	}
	
	/**
	 * 配置分享平台</br>
	 */
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		
		// 添加微信、微信朋友圈平台
		addWXPlatform();
	}
	
	
	/**
	 * 根据不同的平台设置不同的分享内容</br>
	 */
	private void setShareContent() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// The QZone handler is registered here too, using the same credentials as
		// addQQQZonePlatform.
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this.mActivity, Constants.QZone_appId, Constants.QZone_appKey);
		qZoneSsoHandler.addToSocialSDK();
		// This is the default text. Each platform-specific content object set below carries its
		// own copy.
		mController.setShareContent(share_Content);

		// The same URL feeds both the image and the video. The video is attached to a platform
		// only when share_thumb is non-empty.
		UMImage urlImage = new UMImage(this.mActivity, share_urlImage);
		
		UMVideo umVideo = new UMVideo(share_urlImage);
		umVideo.setThumb(share_thumb);
		umVideo.setTitle(this.share_title);
		
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// 设置分享文字
		weixinContent.setShareContent(share_Content);
		// 设置title
		weixinContent.setTitle(this.share_title);
		// 设置分享内容跳转URL
		weixinContent.setTargetUrl(mShardUrl);
		
		// With a thumbnail, the WeChat friend content gets video media. setShareImage is still
		// called below in either case.
		if(!StringUtils.isEmpty(share_thumb)){
			weixinContent.setShareMedia(umVideo);
		}
		
		// 设置分享图片
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		
		circleMedia.setShareContent(share_Content);
		// 设置朋友圈title
		circleMedia.setTitle(this.share_title);
		// The image is set as the media first. When a thumbnail exists, the next line replaces it
		// with the video.
		circleMedia.setShareMedia(urlImage);
		
		if(!StringUtils.isEmpty(share_thumb)){
			circleMedia.setShareMedia(umVideo);
		}
		
		circleMedia.setTargetUrl(mShardUrl);
		// 设置朋友圈分享的图片
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(share_Content);
		qzone.setTargetUrl(mShardUrl);
		qzone.setTitle(share_title);
		
		if(!StringUtils.isEmpty(share_thumb)){
			qzone.setShareMedia(umVideo);
		}
		
		qzone.setShareImage(urlImage);
		// Each setShareMedia call hands the service the content object for one platform. All five
		// are registered before any share can run.
		mController.setShareMedia(qzone);
		
		QQShareContent qqShareContent = new QQShareContent();
		// 设置分享标题
		qqShareContent.setTitle(share_title);
		// 设置分享文字
		qqShareContent.setShareContent(share_Content);
		
		qqShareContent.setTargetUrl(mShardUrl);
		qqShareContent.setShareImage(urlImage);
		
		// QQ content follows the same rule: a non-empty thumbnail adds the video alongside the
		// image and target URL.
		if(!StringUtils.isEmpty(share_thumb)){
			qqShareContent.setShareMedia(umVideo);
		}
		
		mController.setShareMedia(qqShareContent);
		
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(share_Content);
		
		// Weibo gets only the text, with no title, target URL or image.
		mController.setShareMedia(sinaContent);
	}
	
	
	/**
	 * 自定义平台按钮并打开分享面板</br>
	 */
	@SuppressWarnings("unused")
	private void addCustomPlatforms() {
		// 添加微信、微信朋友圈平台
		addWXPlatform();
		
		// 添加QQ、QZone平台
		addQQQZonePlatform();
		
		
		// These constants fix which platforms appear in the share panel and in what order.
		mController.getConfig().setPlatforms(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,  SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);

		 mController.openShare(mActivity, false);
	}
	
	
	/**
	 * 添加微信平台分享
	 * */
	private void addWXPlatform() {
		
		String appId = Constants.WXPlatform_appId;
		String appSecret = Constants.WXPlatform_appSecret;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this.mActivity,appId,appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this.mActivity,appId,appSecret);
		// A second handler with the same app credentials is marked for the circle, so both WEIXIN
		// and WEIXIN_CIRCLE have a registered handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	
	/**
	 * 添加QQ、QZone平台支持
	 */
	private void addQQQZonePlatform() {
		
		String appId = Constants.QZone_appId;
		String appKey = Constants.QZone_appKey;
		
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this.mActivity,appId, appKey);
		// The QQ handler gets the target URL here as well as through QQShareContent.
		qqSsoHandler.setTargetUrl(mShardUrl);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this.mActivity,appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	
	/**
	 * 直接分享到指定平台，并提示分享结果
	 * 
	 * @参数 : mPlatform 要分享的目标平台
	 * */
	private void directShare(SHARE_MEDIA mPlatform) {
		
		
		// The parameter hides the field of the same name, so the platform chosen by the caller is
		// the one used. The result arrives asynchronously in onComplete.
		mController.directShare(mActivity, mPlatform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				String showText = "分享成功";
				// Code 200 means success. Any other code is shown in brackets; for example, 500
				// gives the failure text followed by [500].
				if (eCode != 200) {
					showText = "分享失败 [" + eCode + "]";
				} 
				Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/** 收藏 
	 * @param isCollect (true,收藏；false 取消)
	 */
	private void addCollect(final boolean isCollect){
		
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {

			@Override
			public void complete(String stringMsg) {
				// A null response is ignored without any message.
				if (stringMsg != null) {
					try {
						JSONObject jsonString = null;
						jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						// Only retCode "100" counts as success. In that case the field is updated
						// and the new state is broadcast with the action and extra below.
						if ("100".equals(status)) {
							ToastUtil.show(mContext, isCollect ? "收藏成功" : "取消成功");
							share_isCollected = isCollect ? "1" : "0";
							
							Bundle bundle = new Bundle();
							Intent myIntent = new Intent();
							bundle.putString("isCollected", share_isCollected);
							myIntent.setAction("com.66yxq.share");
							myIntent.putExtras(bundle);
							mContext.sendBroadcast(myIntent);
						}
						// On any other code the server's retMessage is shown. A missing key throws
						// a JSONException, which is caught and only printed.
						if (!"100".equals(status)) {
							ToastUtil.show(mContext,jsonString.getString("retMessage"));
							return;
						} 
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		// The endpoint is chosen by isCollect: one URL collects and the other cancels a collect.
		String s = "";
		if(isCollect){
			s = "http://a2.app.example:8075/gateway-web/dynamic_collect.htm";
		}else{
			s = "http://a2.app.example:8075/gateway-web/dynamic_collect_cancel.htm";
		}
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("dynamicId",""+this.dynamicId));
		paramsCheck.add(new BasicNameValuePair("memberId",""+this.memberId));
		// Both ids are sent as decimal text, along with a fixed version value.
		paramsCheck.add(new BasicNameValuePair("version", "1.0"));

		// The request runs through NetTask with the chosen URL. callbackCheck receives the raw
		// response string.
		new NetTask(mContext, paramsCheck, callbackCheck, 1, Integer.valueOf(2)).execute(s);
	}

}
