/*
 * Drives the comment-and-6 bar under a dynamic. It binds the count views and fills them from a
 * result JSON carrying reviewNum, goodNum, isLiu, dynamicType and dynamicId. It also routes
 * touches on the two bars. A release on the 6 bar runs addZhanClick, which checks login, name and
 * isLiu before sending one request; on success it animates, sets isLiu to 1, bumps the shown count
 * and calls the optional ZhanClickListener. A release on the comment bar runs changePagerTo, which
 * either starts the stored intent or toggles the soft keyboard. The constructor without a result
 * only binds views, so getView must be called afterwards to attach touch handling and data.
 */
package com.lordenix.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.dailog.LoginDailog;
import com.lordenix.listener.ZhanClickListener;
import com.lordenix.network.NetTask;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底部btn对象 评论 6
 *
 */
public class Count extends BaseWidget{

	/**
	 * Binds views and loads the animation, but attaches no touch listeners and reads no data, so
	 * intent and isLiu stay null until getView runs.
	 */
	public Count(Context mContext, View v, Boolean isClose, Context baseContext) throws JSONException {
		super(baseContext, mContext);
		ll_left_good_num = (LinearLayout) v.findViewById(R.id.ll_left_good_num);
		ll_good_6 = (LinearLayout) v.findViewById(R.id.ll_good_6);
		iv_good_num = (ImageView) v.findViewById(R.id.iv_good_num);
		text_review_count = (TextView) v.findViewById(R.id.text_review_count);
		text_good_num = (TextView) v.findViewById(R.id.text_good_num);
		text_good_animation = (TextView) v.findViewById(R.id.text_good_animation);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);// 动画
		this.isClose = isClose;
	}
	
	/**
	 * 构造
	 * @param mContext
	 * @param v
	 * @param result
	 * @param intent
	 * @param zhan 点赞监听器
	 * @throws JSONException
	 */
	public Count(Context mContext, View v, JSONObject result, Intent intent, Boolean isClose, Context baseContext, ZhanClickListener zhan) throws JSONException {
		// Delegates all binding to the six-argument constructor, then keeps the listener that
		// addZhanClick calls after a successful request.
		this(mContext, v, result, intent, isClose, baseContext);
		this.zhanClick = zhan;
	}
	
	/**
	 * 构造
	 * @param mContext
	 * @param v
	 * @param result
	 * @param intent
	 * @throws JSONException
	 */
	public Count(Context mContext, View v, JSONObject result, Intent intent, Boolean isClose, Context baseContext) throws JSONException { 
		super(baseContext, mContext);
		ll_left_good_num = (LinearLayout) v.findViewById(R.id.ll_left_good_num);
		ll_good_6 = (LinearLayout) v.findViewById(R.id.ll_good_6);
		iv_good_num = (ImageView) v.findViewById(R.id.iv_good_num);
		text_review_count = (TextView) v.findViewById(R.id.text_review_count);
		text_good_num = (TextView) v.findViewById(R.id.text_good_num);
		text_good_animation = (TextView) v.findViewById(R.id.text_good_animation);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);// 动画
		    
		// onTouch is a field initializer, and Java runs field initializers before a constructor
		// body, so it is already set here even though it is declared lower.
		ll_left_good_num.setOnTouchListener(onTouch); 
		ll_good_6.setOnTouchListener(onTouch); 

		// getString and getInt throw JSONException when a key is missing, so the result must carry
		// all five keys.
		text_review_count.setText(result.getString("reviewNum"));     
		text_good_num.setText(result.getString("goodNum"));
		// A positive isLiu means this member already gave a 6. It shows the filled icon and makes
		// addZhanClick refuse a second request.
		isLiu = StringUtils.getInt(result.getString("isLiu"), 0);
		dynamicType = result.getInt("dynamicType");
		dynamicId = result.getInt("dynamicId");
		if (isLiu != null && isLiu > 0) {      
			iv_good_num.setImageResource(R.drawable.wo1_ic_dz_s);
		}
		this.intent = intent;
		this.isClose = isClose;
	}  
	
	/**
	 * 重构构造 
	 * @param mContext
	 * @param result
	 * @param intent
	 * @throws JSONException
	 */
	public Count(Context mContext, JSONObject result, Intent intent, Boolean isClose, Context baseContext) throws JSONException {
		super(baseContext, mContext);
		// Unlike the other constructors, this one looks up views in the whole Activity, so that
		// Activity's current layout must contain these ids.
		ll_left_good_num = (LinearLayout) this.mContext.findViewById(R.id.ll_left_good_num);
		ll_good_6 = (LinearLayout) this.mContext.findViewById(R.id.ll_good_6);
		iv_good_num = (ImageView) this.mContext.findViewById(R.id.iv_good_num);
		text_review_count = (TextView) this.mContext.findViewById(R.id.text_review_count);
		text_good_num = (TextView) this.mContext.findViewById(R.id.text_good_num);
		text_good_animation = (TextView) this.mContext.findViewById(R.id.text_good_animation);
		animation = AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);// 动画

		ll_left_good_num.setOnTouchListener(onTouch); 
		ll_good_6.setOnTouchListener(onTouch); 
		// Only this constructor and getView record reviewNum; the other constructors leave it
		// null.
		reviewNum = result.getInt("reviewNum");
		text_review_count.setText(result.getString("reviewNum"));     
		text_good_num.setText(result.getString("goodNum"));
		isLiu = StringUtils.getInt(result.getString("isLiu"), 0);
		dynamicType = result.getInt("dynamicType");
		dynamicId = result.getInt("dynamicId");
		if (isLiu != null && isLiu > 0) {      
			iv_good_num.setImageResource(R.drawable.wo1_ic_dz_s);
		}
		this.intent = intent;    
		this.isClose = isClose;    
	}
	
	/**
	 * 重构
	 * @param result
	 * @param intent
	 * @throws JSONException
	 */
	public void getView(JSONObject result, Intent intent) throws JSONException {
		// setOnTouchListener replaces any previous listener, so calling getView again with a new
		// result just refills the bar; isClose keeps its constructor value.
		ll_left_good_num.setOnTouchListener(onTouch); 
		ll_good_6.setOnTouchListener(onTouch); 
		reviewNum = result.getInt("reviewNum");
		text_review_count.setText(result.getString("reviewNum"));     
		text_good_num.setText(result.getString("goodNum"));
		isLiu = StringUtils.getInt(result.getString("isLiu"), 0);
		dynamicType = result.getInt("dynamicType");
		dynamicId = result.getInt("dynamicId");
		if (isLiu != null && isLiu > 0) {
			iv_good_num.setImageResource(R.drawable.wo1_ic_dz_s);
		}
		this.intent = intent;  
	}

	private Animation animation; 
	private LinearLayout ll_left_good_num; //评论view 
	private LinearLayout ll_good_6; //6view
	private ImageView iv_good_num;  //6图标
	private TextView text_review_count; //评论数文本
	private TextView text_good_num; //6数文本
	private TextView text_good_animation; //6数增加动画文本

	private Integer reviewNum;
	private Integer isLiu; //是否6 过
	private Integer dynamicType;
	/**
	 * dynamicId and dynamicType are sent with the request in addZhanClick.
	 */
	private Integer dynamicId;
	private ZhanClickListener zhanClick;
	/**
	 * Target for changePagerTo; when it is null, a release on the comment bar toggles the keyboard
	 * instead.
	 */
	private Intent intent = null;
	/**
	 * When true, changePagerTo finishes the current Activity after starting the intent.
	 */
	private Boolean isClose = null;
	
	/**
	 * 动作监听接口监听器 
	 */
	public View.OnTouchListener onTouch = new View.OnTouchListener() {

		/************************ 评论、6滑动效果 ****************************/
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			final int action = ev.getAction();
			// A press shows the highlight, a move clears it, and only the release acts, even after
			// the finger has moved.
			switch (action) {
				case MotionEvent.ACTION_DOWN: { // 按下
					v.setBackgroundResource(R.color.btn_fffce6);
					break;
				}
				case MotionEvent.ACTION_MOVE: { // 移动
					v.setBackgroundResource(R.color.white);
					break;
				}
				case MotionEvent.ACTION_UP: { // 松开
					v.setBackgroundResource(R.color.white);
					// Dispatches on which of the two bound bars got the touch; any other view
					// using this listener only changes colour.
					if (v.equals(ll_good_6)) {
						addZhanClick();
					} else if (v.equals(ll_left_good_num)) {
						changePagerTo();
					}
					break;
				}
			}
			// Returning true consumes every event, so these views get no click or long-click
			// callbacks of their own.
			return true;
		}	
	};

	/**
	 * 设置冲了count的文本框内容
	 * @param count
	 */
	public void setReviewCount(String count) {
		// Sets only the text; reviewNum is not changed.
		text_review_count.setText(count);
	}
	
	/**
	 * 叠加评论数
	 * @param c
	 */
	public void addReviewCount(Integer c) {
		// Adds to the number currently shown, e.g. text "12" with c 3 becomes "15". reviewNum is
		// untouched, and a non-integer text throws NumberFormatException.
		text_review_count.setText(Integer.parseInt(text_review_count.getText().toString()) + c + "");
	}
	
	/**
	 * 添加6点击事件
	 */
	public void addZhanClick() { 
		// The checks run in order: no sign opens the login dialog, then no member name opens the
		// info dialog, then a positive isLiu only shows a toast. So a request goes out only for a
		// signed-in, named member who has not yet given a 6.
		if (StringUtils.isEmpty(getSign())) {
			LoginDailog.dailog(mContext);
		} else if (StringUtils.isEmpty(getMemberName())) {
			LoginDailog.dailogForInfo(mContext);
		} else if (isLiu != null && isLiu > 0) {
			ToastUtil.show(mContext, "只能6一次");
		} else {
			// 给一个6
			StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/addGoodNum.htm");
			List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
			paramsCheck.add(new BasicNameValuePair("memberId", getLoginMemberId() + ""));
			paramsCheck.add(new BasicNameValuePair("dynamicId", dynamicId + ""));
			paramsCheck.add(new BasicNameValuePair("dynamicType", dynamicType + ""));
			paramsCheck.add(new BasicNameValuePair("signKey", getSignKey()));
			paramsCheck.add(new BasicNameValuePair("sign", getSign()));
			NetTask mer = new NetTask(mContext, paramsCheck, new NetTask.INetComplete() {
				@Override
				public void complete(String stringMsg) {
					try {
						// A reply that is not a JSON object, or that lacks retCode, lands in the
						// catch and shows the retry toast.
						JSONObject jsonString = new JSONObject(stringMsg);
						// retCode is compared as a string, so only the exact text "100" counts as
						// success.
						if ("100".equals(jsonString.getString("retCode"))) { 
							text_good_animation.setVisibility(View.VISIBLE);
							text_good_animation.startAnimation(animation);
							// The Handler binds to the Looper of the thread running complete and
							// hides the floating text 1000 ms after the animation starts.
							Handler handler = new Handler();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									text_good_animation.setVisibility(View.GONE);
								}
							}, 1000);
							// Setting isLiu here makes later taps stop at the toast without a new
							// request.
							isLiu = 1;
							// Increments the shown count instead of reading a server value, e.g.
							// "7" becomes "8".
							text_good_num.setText(Integer.parseInt(text_good_num.getText().toString()) + 1 + "");
							iv_good_num.setImageResource(R.drawable.wo1_ic_dz_s);
							/********************* 刷新页面 *****************************/
							if (zhanClick != null) {
								zhanClick.callback();
							}
						} else {
							ToastUtil.show(Count.this.mContext, jsonString.getString("retMessage"));
						} 
					} catch (JSONException e) {
						ToastUtil.show(Count.this.mContext, "6失败，请重试");
					}
				}
			}, 1);
			mer.execute(urlCheck.toString());
		}
	}

	/**
	 * 转向第2个页面
	 */
	public void changePagerTo() {
		// With an intent, the target page opens with isOpenKeybord set to true; without one, the
		// keyboard is toggled on the current screen.
		if (intent != null) {
			Bundle bundle = new Bundle(); 
			bundle.putBoolean("isOpenKeybord", true);
			// putExtras merges into the stored intent, so the flag stays on it for later calls.
			intent.putExtras(bundle);
			mContext.startActivity(intent);
			if (isClose) {
				mContext.finish();
			}
		} else { // 打开键盘
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Stays null, for objects built by constructors that do not read reviewNum, until setReviewNum
	 * or getView runs.
	 */
	public Integer getReviewNum() {
		return reviewNum;
	}

	public void setReviewNum(Integer reviewNum) {
		this.reviewNum = reviewNum;
	}
}
