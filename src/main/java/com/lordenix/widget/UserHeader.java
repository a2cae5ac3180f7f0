/*
 * Fills a member header (avatar, name, creation date and a follow button) from a member JSON
 * object and lets the viewer follow or unfollow that member. The two filling constructors and
 * getView run the same sequence: parse attentionStatus, load the avatar, set the date and name,
 * wire the follow button, store memberId, and only then build the profile click listeners, which
 * read memberId at that moment. The short constructor only binds the views, so getView must run
 * before the header shows data. The follow handler checks login state through the base widget,
 * sends a NetTask request, and on success code "100" flips anttentionStatus and the button
 * background in place.
 */
package com.lordenix.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.listener.UserZoneClickListener;
import com.lordenix.network.NetTask;
import com.lordenix.util.StringUtils;
import com.lordenix.util.TimeUtils;
import com.lordenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHeader extends BaseWidget{
	private Activity mContext;
	private ImageView img_me_logo;
	private TextView   text_user_myzone_username;
	private TextView   text_create_date;
	private TextView   text_anttention_status;
	
	private Integer memberId;
	private String memberName;
	/**
	 * Follow state code: 1 and 3 count as followed and ask for confirmation before unfollowing, 0
	 * and 2 as not followed; a successful request moves 0 to 1, 1 to 0, 2 to 3 and 3 to 2.
	 */
	private Integer anttentionStatus;
	
	/**
	 * The value is passed into each UserZoneClickListener when the listeners are built, so calling
	 * isClose() affects only listeners created by a later getView call.
	 */
	private boolean isClose = false;
	
	
	/**
	 * Only binds the four views from the given layout; memberId and anttentionStatus stay null
	 * until getView fills them.
	 */
	public UserHeader(Context context, Context baseContext, View view) throws JSONException{
		super(baseContext, context);
		mContext = (Activity) context;
		
		img_me_logo = (ImageView)view.findViewById(R.id.img_me_logo);
		text_user_myzone_username = (TextView)view.findViewById(R.id.text_user_myzone_username);
		text_create_date = (TextView)view.findViewById(R.id.text_create_date);
		text_anttention_status = (TextView)view.findViewById(R.id.text_anttention_status);
	}
	
	/**
	 * Looks the views up inside the supplied row view and fills them at once; a missing JSON key
	 * makes getString, getInt or getLong throw JSONException out of the constructor.
	 */
	public UserHeader(Context context, View view, AsyncImageLoader  asyncImageLoader,JSONObject jsonobject,Context baseContext) throws JSONException {
		super(baseContext, context);
		mContext = (Activity) context;
		
		img_me_logo = (ImageView)view.findViewById(R.id.img_me_logo);
		text_user_myzone_username = (TextView)view.findViewById(R.id.text_user_myzone_username);
		text_create_date = (TextView)view.findViewById(R.id.text_create_date);
		text_anttention_status = (TextView)view.findViewById(R.id.text_anttention_status);
		
		// StringUtils.getInt gets 0 as its fallback argument for a value that cannot be read as an
		// integer.
		anttentionStatus = StringUtils.getInt(jsonobject.getString("attentionStatus"),0);
		 
		// A headerUrl without "http:" is treated as a relative path and prefixed with the fixed
		// image host; a value that already holds "http:" is used unchanged.
		setLogo(jsonobject.getString("headerUrl").contains("http:")?jsonobject.getString("headerUrl"):"http://cdn.example/"+jsonobject.getString("headerUrl"),asyncImageLoader);
		setCreateDate(jsonobject.getLong("createDate"));
		setUserName(jsonobject.getString("memberName"));
		anttentionClick(jsonobject.getInt("memberId"));
		this.memberId = jsonobject.getInt("memberId");
		setOnClickListener();
	}
	
	/**
	 * Fills the same way as the row constructor, but looks the views up in the Activity's own
	 * content, so it fits only a screen whose layout holds these ids.
	 */
	public UserHeader(Context context, AsyncImageLoader  asyncImageLoader,JSONObject jsonobject,Context baseContext) throws JSONException {
		super(baseContext, context);
		mContext = (Activity) context;
		
		img_me_logo = (ImageView)mContext.findViewById(R.id.img_me_logo);
		text_user_myzone_username = (TextView)mContext.findViewById(R.id.text_user_myzone_username);
		text_create_date = (TextView)mContext.findViewById(R.id.text_create_date);
		text_anttention_status = (TextView)mContext.findViewById(R.id.text_anttention_status);
		
		anttentionStatus = StringUtils.getInt(jsonobject.getString("attentionStatus"),0);
		 
		setLogo(jsonobject.getString("headerUrl").contains("http:")?jsonobject.getString("headerUrl"):"http://cdn.example/"+jsonobject.getString("headerUrl"),asyncImageLoader);
		setCreateDate(jsonobject.getLong("createDate"));
		setUserName(jsonobject.getString("memberName"));
		anttentionClick(jsonobject.getInt("memberId"));
		this.memberId = jsonobject.getInt("memberId");
		setOnClickListener();
	}

	/**
	 * Refills views bound by the short constructor from a new member object; each call replaces
	 * the follow click handler and both profile listeners.
	 */
	public void getView(AsyncImageLoader  asyncImageLoader,JSONObject jsonobject) throws JSONException {
		anttentionStatus = StringUtils.getInt(jsonobject.getString("attentionStatus"),0);
		 
		setLogo(jsonobject.getString("headerUrl").contains("http:")?jsonobject.getString("headerUrl"):"http://cdn.example/"+jsonobject.getString("headerUrl"),asyncImageLoader);
		setCreateDate(jsonobject.getLong("createDate"));
		setUserName(jsonobject.getString("memberName"));
		anttentionClick(jsonobject.getInt("memberId"));
		this.memberId = jsonobject.getInt("memberId");
		setOnClickListener();
	}
	
	/**
	 * The avatar and the name each get their own listener built from the current memberId and
	 * isClose values.
	 */
	private void setOnClickListener(){
		img_me_logo.setOnClickListener(UserZoneClickListener.newInstance(mContext, memberId, isClose,img_me_logo));
		text_user_myzone_username.setOnClickListener(UserZoneClickListener.newInstance(mContext, memberId, isClose,text_user_myzone_username));
	}
	
	private void setLogo(String headerUrl,AsyncImageLoader  asyncImageLoader){
		if(!StringUtils.isEmpty(headerUrl)){
			asyncImageLoader.downloadImageSetView(headerUrl, false, img_me_logo, 1f, 150f, 150f);
		}
	}
	
	public void isClose(){
		isClose = true;
	}
	
	private void setUserName(String userName){
		this.memberName = userName;
		text_user_myzone_username.setText(userName);
	}
	
	private void setCreateDate(Long createDate){
		text_create_date.setText(TimeUtils.parseTime(createDate));
	}
	
	/**
	 * dynamicOwnMemberId is final because the click handler and its network callback capture it
	 * and send it as attentionMemberId.
	 */
	private void anttentionClick(final Integer dynamicOwnMemberId){
		
		// On the logged-in member's own header the follow button is hidden, and no click handler
		// is attached.
		if(getLoginMemberId().equals(dynamicOwnMemberId)){
			text_anttention_status.setVisibility(View.GONE);
		}else{
			// The background is chosen from the initial status: 3 and 1 get their own drawables,
			// and every other value, including 0 and 2, gets the same default one.
			if(anttentionStatus.intValue()==3){
				text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_gz_d);
			}else if(anttentionStatus.intValue()==1){
				text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_ygz_d);
			}else{
				text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_jgz_d);
			}
			text_anttention_status.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					// An empty sign means the viewer is not logged in, so the login dialog opens
					// and no request is sent.
					if(StringUtils.isEmpty(getSign())){
						LoginDailog.dailog(mContext);
					}else{
						// getMemberName is overridden at the end of this class, so this check
						// reads the name that setUserName stored.
						if(StringUtils.isEmpty(getMemberName())){
							  LoginDailog.dailogForInfo(mContext);
						}else{
							StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/add_attention.htm");
							List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
							// The same parameter list and completion callback serve both the
							// follow request and the unfollow request sent from the confirmation
							// dialog.
							paramsCheck.add(new BasicNameValuePair("memberId", getLoginMemberId()+""));
							paramsCheck.add(new BasicNameValuePair("signKey", getSignKey()));
							paramsCheck.add(new BasicNameValuePair("sign", getSign()));
							paramsCheck.add(new BasicNameValuePair("attentionMemberId", dynamicOwnMemberId+""));
							
							NetTask.INetComplete netComplete = new NetTask.INetComplete() {
								@Override
								public void complete(String stringMsg) {
									String message = "";
									try {
										JSONObject jsonobject = new JSONObject(stringMsg);
										
										if ("100".equals(jsonobject.getString("retCode"))) {
											message += "成功";
											
											// The switch reads the status from before the request,
											// so it decides both the new state and the toast
											// label; for example, status 2 followed successfully
											// becomes 3 with the 3 background and a follow label.
											switch(anttentionStatus){
												case 0:
													text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_ygz_d);
													message = "关注"+message;
													anttentionStatus =1;
													break;
												case 1:
													message = "取消关注"+message;
													anttentionStatus=0;
													text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_jgz_d);
													break;
												case 2:
													message = "关注"+message;
													anttentionStatus=3;
													text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_gz_d);
													break;
												case 3:
													message = "取消关注"+message;
													anttentionStatus=2;
													text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_jgz_d);
													break;
												// An unknown status only resets the background;
												// anttentionStatus keeps its value.
												default :
													text_anttention_status.setBackgroundResource(R.drawable.wo1_btn_jgz_d);
													break;
											}
											
											ToastUtil.show(mContext, message);
										}else{
											message += "失败";
											ToastUtil.show(mContext, message);
										}
									} catch (JSONException e) {
										message += "失败";
										if(anttentionStatus==3||anttentionStatus==1){
											message = "取消关注"+message;
										}else{
											message = "关注"+message;
										}
										ToastUtil.show(mContext, message);
									}

								}
							};
							
							// Followed states (1 and 3) go through a confirmation dialog, and the
							// request is sent only from its negative button.
							if(anttentionStatus==3||anttentionStatus==1){
								// already followed: ask before unfollowing
								CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
								builder.setMessage("确定不在关注此人？")
								       .setNegativeButton("确定", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								        	    StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/cancal_attention.htm");
												new NetTask(mContext, paramsCheck, netComplete,1).execute(urlCheck.toString());
								               dialog.cancel();
								           }
								       })
								       .setPositiveButton("取消", new DialogInterface.OnClickListener() {
								           public void onClick(DialogInterface dialog, int id) {
								               dialog.cancel();
								           }
								       });
								builder.create().show();
							}else{
								// For not-followed states the follow request goes out at once,
								// without a dialog.
								new NetTask(mContext, paramsCheck, netComplete,1).execute(urlCheck.toString());
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Returns the displayed member's name, not one read from the base widget, for every caller
	 * inside this class.
	 */
	@Override
	public String getMemberName() {
		return memberName;
	}
	
	/**
	 * Changes only the field and leaves the name TextView as it is.
	 */
	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}
}
