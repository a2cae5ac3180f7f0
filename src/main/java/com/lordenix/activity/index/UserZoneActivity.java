/*
 * Shows a member's profile page. The page has a header with avatar, name, follow, fan and like
 * counts and follow and chat buttons, and below it the member's posts inside a pull-to-refresh
 * scroll view. ContentTask fetches pages from the URL passed in the intent and hands the result
 * JSON to StaggeredAdapter. Its getView builds the header once and one row per entry in
 * dynamicList, and CustomLinearLayoutB lays the rows out. Cover images are not loaded when rows
 * are built: each row registers a tagged URL in Images, and loadBitmaps later fills only the rows
 * near the settled scroll position, which the touch listener set in onCreate computes from row
 * heights in childHeight.
 */
package com.lordenix.activity.index;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.ShowUserInfoActivity;
import com.lordenix.activity.attention.FriendOtherActivity;
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.activity.funs.FunsOtherActivity;
import com.lordenix.activity.message.ChatActivity;
import com.lordenix.android.R;
import com.lordenix.dailog.CustomDialog;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.listener.ZhanClickListener;
import com.lordenix.model.MineView;
import com.lordenix.network.NetTask;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.Count;
import com.lordenix.widget.CustomLinearLayoutB;
import com.lordenix.widget.UserHeader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人中心界面
 * 
 */
public class UserZoneActivity extends BaseCommonActivity {
	/**
	 * Shared float-up animation, played by the follow, unfollow and like labels.
	 */
	private Animation animation;

	private PullToRefreshScrollView mPullRefreshScrollView;

	private ImageView img_me_logo;
	private TextView tv_funs_number;
	private TextView tv_attention_number;
	private TextView tv_user_good_num;
	private TextView tv_fs;
	private TextView tv_gz;

	/**
	 * Assigned only by init, holding the Count of the last row it built; each row keeps its own
	 * Count through its view tree.
	 */
	private Count count = null;

	/**
	 * Id of the profile owner, read from the intent extras and used in page URLs, the follow
	 * request and the chat target; Bundle.getInt yields 0 when the key is missing.
	 */
	private Integer memberId = null;

	/**
	 * Cover image URLs in the order getView built rows; loadBitmaps treats index i as row i.
	 */
	private List<String> Images;

	/**
	 * URLs currently loaded into their image views; loadBitmaps clears this and refills it with
	 * the current window on each call.
	 */
	private List<String> showedImages;

	/**
	 * Heights of the container's children in order, appended lazily on touch; summing them maps a
	 * scroll offset to a row index.
	 */
	private List<Integer> childHeight;

	/**
	 * Follow state from the server field isAttention; 1 and 3 lead to the unfollow path and 0 and
	 * 2 to the follow path, and each value selects its own button drawable.
	 */
	private Integer anttentionStatus = 0;

	private TextView tv_user_myzone_username;

	private LinearLayout ll_jiaohu;

	private ImageButton btn_dlhead_top = null;

	private TextView text_add_good_animation = null;

	private TextView text_sub_good_animation = null;

	private TextView tv_all_good_animation = null;

	private RelativeLayout rl_img_me_logo;

	/**
	 * Index of the row at the top of the viewport, recomputed from childHeight when scrolling
	 * settles.
	 */
	private int mFirstVisibleItem;

	private CustomLinearLayoutB mAdapterView = null;

	private StaggeredAdapter mAdapter = null;

	/**
	 * This first instance is never executed, so its status stays PENDING and the first
	 * AddItemToContainer call passes the RUNNING check; every load replaces it.
	 */
	private ContentTask task = new ContentTask(this, 2);
	
	private LayoutInflater inflater;
	
	private String fetchDateUrl;
	
	/**
	 * Set by the first getView call so the header is built once per data load; pull-down resets it
	 * so the refreshed first row gets a new header.
	 */
	private Boolean isHeaderShow = false;
	
	/**
	 * Last settled vertical scroll offset of the scroll view, in pixels.
	 */
	private int mScrollY = 0;

	/**
	 * Number of rows loadBitmaps keeps filled, counted from the first visible row.
	 */
	private int mVisibleItemCount = 3;

	/**
	 * True until a result has scheduled the initial image fill; type 1 loads set it again.
	 */
	private boolean isFirstEnter = true;
	
	private ImageView bt_attention;
	private ImageView bt_chat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		setContentView(R.layout.user_index);
		super.onCreate(savedInstanceState);
		Images = new ArrayList<String>();
		showedImages = new ArrayList<String>();
		childHeight = new ArrayList<Integer>();
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// memberId picks whose page this is, and fetchDateUrl is the endpoint that returns the
		// profile and its posts one page at a time.
		memberId = bundle.getInt("memberId");
		fetchDateUrl = bundle.getString("fetchDateUrl");
		inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		findViewById();
		// Detects when scrolling stops after a finger lift, then lazy-loads the images of rows
		// near the new position.
		mPullRefreshScrollView.getRefreshableView().setOnTouchListener( new View.OnTouchListener() {
			private int lastY = 0;
			// Message code that marks this listener's polling messages; the handler ignores any
			// other what value.
			private int touchEventId = -9983762;

			// Polls the scroll offset: while it differs from the last read it stores the new value
			// and re-posts itself 1 ms later, and once two reads agree the scroll has settled.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					View scroller = (View) msg.obj;
					if (msg.what == touchEventId) {
						if (lastY == scroller.getScrollY()) {
							mScrollY = scroller.getScrollY();
							if (mAdapterView.getChildAt(0) != null) {
								 // Row lookup and image loading run one second after the scroll
								 // settles, and only when the container has at least one child.
								 new Handler().postDelayed(new Runnable() {
									 @Override
									public void run() {
										 // Walks cumulative heights until they pass the offset.
										 // For example, heights 400, 300 and 500 with mScrollY 650
										 // give sums 400 then 700, so mFirstVisibleItem becomes 1.
										 // An offset beyond all recorded heights keeps the
										 // previous value.
										 int lon = 0;
										 for (int i = 0; i < childHeight.size(); i++) {
											 lon += childHeight.get(i);
											 if (mScrollY < lon) {
												 mFirstVisibleItem = i;
												 break;
											 }
										 }
										 loadBitmaps(mFirstVisibleItem,mVisibleItemCount);
									 }
								 }  , 1000);
							
							}
						} else {
							handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
							int scrollY = scroller.getScrollY();
							lastY = scrollY;
						}
					}
				}

			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Records heights of children added since the last touch so childHeight covers
				 // every row; entries already recorded are not remeasured.
				 if (mAdapterView.getChildCount()>childHeight.size()){
					 for (int i=childHeight.size();i<mAdapterView.getChildCount();i++){
					     childHeight.add(mAdapterView.getChildAt(i).getHeight());
					 }
				 }
				 
				 switch (event.getAction()) {
				 case MotionEvent.ACTION_UP: 
					 // Only a finger lift starts polling; the first check runs 5 ms later and
					 // compares against lastY from the previous poll.
					 handler.sendMessageDelayed(
							
				 handler.obtainMessage(touchEventId, v), 5);
				      break; 
				 } 
				// Returning false leaves the touch to the scroll view so it keeps scrolling
				// normally.
				return false;
			}
		});
	}

	/**
	 * Binds the title bar and the container, wires pull-to-refresh to page reloads, and posts the
	 * first load so it runs after the current main-thread callback returns.
	 */
	private void findViewById() {

		dl_head = (TextView) findViewById(R.id.dl_head);
		dl_head.setText("用户主页");
		btn_dlhead_top = (ImageButton)findViewById(R.id.btn_dlhead_top);

		animation = AnimationUtils.loadAnimation(mContext, R.anim.applaud_animation);

		mAdapterView = (CustomLinearLayoutB) findViewById(R.id.custom_listview);
		mAdapter = new StaggeredAdapter(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down starts over: page 1, header rebuilt, and recorded heights and image
				// lists dropped so row indices start at zero again.
				isHeaderShow =false;
				pageNo = 1;
				childHeight.clear();
	    		Images.clear();
	    		showedImages.clear();
				AddItemToContainer(1, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The URL is built from the pageNo field, so advancing it here is what selects the
				// next page; the first argument does not.
				pageNo++;
				AddItemToContainer(1, 2);
			}

		});
		new Handler().post(new Runnable() { //首次进页面时获取数据
			@Override
			public void run() {
				// The first load uses type 2, so isFirstEnter keeps its initial true value rather
				// than being set here.
				AddItemToContainer(pageNo, 2);
			}
		});

		// 自定义title事件
		btn_dlhead_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		dl_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		

	}

	/**
	 * 分页获取数据
	 * 
	 * @param pageindex
	 *            第几页
	 * @param type
	 *            1下拉刷新， 2上拉加载更多
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// While a load is running this call does nothing, so overlapping tasks are not started.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			if (type == 1) {
				// A type 1 load replaces the list, so its result must trigger the initial image
				// fill again.
				isFirstEnter = true;
			}
			loadingDialog.show();
			// 拼装访问ＵＲＬ
			StringBuffer urlCheck = new StringBuffer(fetchDateUrl);
			// With pageNo 2 and memberId 15 the query begins "?pageNo=2&memberId=15". signKey is
			// URL-encoded as UTF-8 and sign is appended as stored; an encoding failure leaves both
			// off.
			urlCheck.append("?pageNo="+pageNo).append("&memberId=" + memberId);
			try {
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(),"utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
			}  catch (UnsupportedEncodingException e) {
			
			}
			Log.d("UserZoneActivity", "current url:" + fetchDateUrl);
			// A new task per load, because an AsyncTask instance can execute only once; the type
			// tells onPostExecute how to pass results to the container.
			task = new ContentTask(this, type);
			task.execute(new String[] { urlCheck.toString() });
		}
	}
	
	/**
	 * Opens a follow-list or fan-list screen for the given member, passing tabhostIndex 1 and the
	 * member id as extras.
	 */
	public void onClickForFuns(int memberId,Class<?> cls){
		Intent intent = new Intent(mContext,cls);
		intent.putExtra("tabhostIndex", 1);
		Bundle bundle =new Bundle();
		bundle.putInt("memberId", memberId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 设置关注和私信按钮的触摸事件
	 */
	private void setListener() {
		// Pressing shows the _s drawable for the current follow state, and release or cancel
		// restores the matching _d drawable; release also sends the follow or unfollow request.
		bt_attention.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:// 手指按下

						if (anttentionStatus == 0 || anttentionStatus == 2) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_s);
						}
						if (anttentionStatus == 1) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_s);
						}
						if (anttentionStatus == 3) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_gz_s);
						}

						break;
					case MotionEvent.ACTION_UP:// 手指松开
						if (anttentionStatus == 0 || anttentionStatus == 2) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_d);
						}
						if (anttentionStatus == 1) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_d);
						}
						if (anttentionStatus == 3) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_gz_d);
						}
						// Without a login the request is skipped and the touch is reported
						// unconsumed, after the drawable was restored.
						if (!isLogin()) {
							flag = false;
							break;
						}
						StringBuffer urlCheck = new StringBuffer("http://a2.gateway.example:8075/gateway-web/add_attention.htm");
						List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
						// Follow and unfollow send the same parameters; only the endpoint differs.
						paramsCheck.add(new BasicNameValuePair("memberId", "" + getLoginMemberId()));
						paramsCheck.add(new BasicNameValuePair("signKey", getSignKey()));
						paramsCheck.add(new BasicNameValuePair("sign", getSign()));
						paramsCheck.add(new BasicNameValuePair("attentionMemberId",""+String.valueOf(memberId)));
						
						NetTask.INetComplete netComplete = new NetTask.INetComplete() {
							@Override
							public void complete(String stringMsg) {
								String message = "";
								try {
									JSONObject jsonString = new JSONObject(stringMsg);
									String status = jsonString.getString("retCode");
									if ("100".equals(status)) {
										message += "成功";
										if (anttentionStatus == 3 || anttentionStatus == 1) {
											message = "取消关注" + message;
											anttentionStatus = 0;
											bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_d);
											
											text_sub_good_animation.setVisibility(View.VISIBLE);
											text_sub_good_animation.startAnimation(animation);
											// The floating label is hidden again one second after
											// it appears.
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													text_sub_good_animation.setVisibility(View.GONE);
												}
											}, 1000);
											tv_funs_number.setText((Integer.parseInt(tv_funs_number.getText().toString()) - 1)+ "");
										} 
										else
										{
											message = "关注" + message;
											anttentionStatus = 1;

											bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_d);
											
											text_add_good_animation.setVisibility(View.VISIBLE);
											text_add_good_animation.startAnimation(animation);
											new Handler().postDelayed(new Runnable() {
												@Override
												public void run() {
													text_add_good_animation.setVisibility(View.GONE);
												}
											}, 1000);
											
											tv_funs_number.setText((Integer.parseInt(tv_funs_number.getText().toString()) + 1)+ "");
										}
										ToastUtil.show(mContext, message);	
									}
									else
									{
										message += "失败" ;

										ToastUtil.show(mContext, message);
									}
								} catch (JSONException e) {
									message += "失败";
									if (anttentionStatus == 3 || anttentionStatus == 1) {
										message = "取消关注" + message;
									}
									else
										message = "关注" + message;
										
									ToastUtil.show(mContext, message);
								}
							}
						};
						// Unfollowing asks for confirmation: the negative button labelled 确定 sends
						// the request to the cancel endpoint, and the positive one only closes the
						// dialog. Following is sent at once.
						if (anttentionStatus == 3 || anttentionStatus == 1) {
							CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							builder.setMessage("确定不再关注此人？").setNegativeButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									StringBuffer urlCheck = new StringBuffer("http://a2.gateway.example:8075/gateway-web/cancal_attention.htm");
									new NetTask(mContext, paramsCheck, netComplete, 1).execute(urlCheck.toString());
									dialog.cancel();
								}
							}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.create().show();
						} else {
							new NetTask(mContext, paramsCheck, netComplete, 1).execute(urlCheck.toString());
						}
						break;
					case MotionEvent.ACTION_CANCEL:// 触摸取消
						if (anttentionStatus == 0 || anttentionStatus == 2) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_d);
						}
						if (anttentionStatus == 1) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_d);
						}
						if (anttentionStatus == 3) {
							bt_attention.setBackgroundResource(R.drawable.grzy_btn_gz_d);
						}
						break;
				}
				// flag is false only when the release happened without a login.
				return flag;
			}
		});

		// On release this opens ChatActivity with this member's id and the name shown in the
		// header; every event is consumed.
		bt_chat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:// 手指按下
						bt_chat.setBackgroundResource(R.drawable.grzy_btn_sx_s);
						break;
					case MotionEvent.ACTION_UP:// 手指松开
						bt_chat.setBackgroundResource(R.drawable.grzy_btn_sx_d);
						Intent intent = new Intent(mContext, ChatActivity.class);
						Bundle bundle =new Bundle();
						bundle.putInt("targetMemberId", memberId);
						bundle.putString("targetMemberName", tv_user_myzone_username.getText().toString());
						intent.putExtras(bundle);
						startActivity(intent);
					break;
					
					case MotionEvent.ACTION_CANCEL:// 触摸取消
						bt_chat.setBackgroundResource(R.drawable.grzy_btn_sx_d);
						break;
				}
				return true;
			}
		});
	}
	
	/**
	 * 初始化用户信息界面
	 */
	private void init() {

		// Fills the header and builds every row straight from one response, without the adapter.
		// The header fields are only assigned in getView, so they must already be bound.
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg != null) {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							JSONObject result = jsonString.getJSONObject("result");
							// 显示用户头像
							loader.downloadImage(ToolUtils.getHttpUrl(result.getString("headerUrl")), true, new AsyncImageLoader.ImageCallback() {
								@Override
								public void onImageLoaded(Bitmap bitmap, String imageUrl) {
									if (bitmap != null) {
										img_me_logo.setImageBitmap(bitmap);
									}
								}
							});
							rl_img_me_logo.setVisibility(View.VISIBLE);
							
							tv_user_myzone_username.setText(result.getString("memberName"));
							
							tv_attention_number.setText(""+StringUtils.getInt(result.get("attentionNum"), 0));
							tv_funs_number.setText("" + StringUtils.getInt(result.get("fansNum"), 0));
							tv_user_good_num.setText("" + StringUtils.getInt(result.get("goodNum"), 0));
							
							anttentionStatus = StringUtils.getInt(result.get("isAttention"), 0);

							// The follow and chat buttons appear only when someone is logged in
							// and the page belongs to another member.
							if (getLoginMemberId() > 0 && !getLoginMemberId().equals(memberId)) {
								ll_jiaohu.setVisibility(View.VISIBLE);
								
								if (anttentionStatus == 0 || anttentionStatus == 2) {
									bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_d);
								}
								if (anttentionStatus == 1) {
									bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_d);
								}
								if (anttentionStatus == 3) {
									bt_attention.setBackgroundResource(R.drawable.grzy_btn_gz_d);
								}
								
								bt_chat.setBackgroundResource(R.drawable.grzy_btn_sx_d);
							}

							// 显示动态列表
							JSONArray dynamicList = result.getJSONArray("dynamicList");
							// Each post becomes an inflated row with its own like counter,
							// caption, cover and tap targets, all opening DynamicDetailActivity
							// for its dynamicId.
							for (int i = 0; i < dynamicList.length(); i++) {
								final JSONObject json = dynamicList.getJSONObject(i);
								final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View listView = inflater.inflate(R.layout.user_myzone_list, null);

								final Integer dynamicId = json.getInt("dynamicId");
								final Intent intent = new Intent(mContext, DynamicDetailActivity.class);
								Bundle bundle= new Bundle();
								bundle.putInt("dynamicId", dynamicId);
								intent.putExtras(bundle);
								View.OnClickListener imgClickListener = new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										startActivity(intent);
									}
								};
								LinearLayout ll_user_myzone_count = (LinearLayout) listView.findViewById(R.id.ll_user_myzone_count);
								final View countView = inflater.inflate(R.layout.user_myzone_count, null);
								// Liking a post here plays the header animation and raises the
								// header like total by one, e.g. "7" becomes "8".
								count = new Count(mContext, countView, json, intent, false, getApplicationContext(), new ZhanClickListener() {
									@Override
									public void callback() {
										tv_all_good_animation.setVisibility(View.VISIBLE);
										tv_all_good_animation.startAnimation(animation);
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												tv_all_good_animation.setVisibility(View.GONE);
											}
										}, 1000);
										
										tv_user_good_num.setText((Integer.parseInt(tv_user_good_num.getText().toString()) + 1) + "");
									}
								});
								ll_user_myzone_count.addView(countView);

								// 动态上文字
								TextView text_caption = (TextView) listView.findViewById(R.id.text_caption);
								// 显示图片
								ImageView coverUrl = (ImageView) listView.findViewById(R.id.slideshowView);

								RelativeLayout rl_slideshowView = (RelativeLayout) listView.findViewById(R.id.rl_slideshowView);
								// 显示视频
								LinearLayout rl_mideo_block = (LinearLayout) listView.findViewById(R.id.rl_mideo_block);
								// 播放视频
								ImageView iv_coverUrl_play = (ImageView) listView.findViewById(R.id.iv_coverUrl_play);

								// 视频区域点击事件
								rl_mideo_block.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										startActivity(intent);
									}
								});

								// 动态上文字
								text_caption.setText(json.getString("caption"));
								// 动态图片、视频区域
								Integer dynamicType = json.getInt("dynamicType");
								JSONArray mediaUrlList;
								// A missing or invalid mediaUrlList becomes an empty array.
								try{
								 mediaUrlList = json.getJSONArray("mediaUrlList");
								}catch(Exception e){
								 mediaUrlList =new JSONArray();	
								}
								final String[] list = new String[mediaUrlList.length()];
								for (int n = 0; n < mediaUrlList.length(); n++) {
									list[n] = ToolUtils.getHttpUrl(mediaUrlList.getString(n));
								}

								// Type 3 posts get no cover. Other types load list[0] at the given
								// ratio and size, and type 2 shows the play overlay only when
								// coverUrl is non-empty.
								if (dynamicType != 3) {
									loader.downloadImageSetView(ToolUtils.getHttpUrl(list[0]), false, coverUrl, 1.33f, 680, 510);
									coverUrl.setOnClickListener(imgClickListener);
									if (dynamicType == 2) {
										if (!StringUtils.isEmpty(json.getString("coverUrl"))) {
											rl_slideshowView.setVisibility(View.VISIBLE);
											iv_coverUrl_play.setBackgroundResource(R.drawable.sy_btn_play_d);
											iv_coverUrl_play.setVisibility(View.VISIBLE);
										}
									} else if (list != null && list.length > 0) {
										rl_slideshowView.setVisibility(View.VISIBLE);
									}
									// 视频播放区域点击事件
									iv_coverUrl_play.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											startActivity(intent);
										}
									});
								}
								mAdapterView.addView(listView);
							}
						} else {
							// Any other retCode shows the server's retMessage as a toast.
							ToastUtil.show(mContext, jsonString.getString("retMessage"));
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		};

		StringBuffer urlCheck = new StringBuffer(fetchDateUrl);
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("pageNo", "" + pageNo));
		paramsCheck.add(new BasicNameValuePair("memberId", "" + memberId));

		// This request carries only pageNo and memberId, without the sign fields that
		// AddItemToContainer appends.
		new NetTask(mContext, paramsCheck, callbackCheck, 0, 3).execute(urlCheck.toString());

	}

	/**
	 * 主线程，用来控制集合图片懒加载
	 * 
	 * @param first
	 * @param count
	 */
	public void loadBitmaps(int first, int count) {
		// Keeps only rows first to first+count-1 filled: first 2 and count 3 keep rows 2, 3 and 4.
		// Each previously shown URL outside that window has its view, found by tag, reset to
		// default_pic. Then every URL in the window is recorded and loaded into its tagged view.
		try {
			for (String showedImage : showedImages) {
				boolean to_del = false;
				for (int i = first; i < first + count; i++) {
					if (Images.size() > i) {
						String imageUrl = Images.get(i);
						if (showedImage.equals(imageUrl)) {
							to_del = true;
							break;
						}
					}
				}

				if (!to_del) {
					// Image views are found by tag, which getView set to this same URL string.
					ImageView imageView = (ImageView) mAdapterView.findViewWithTag(showedImage);
					if ((imageView != null) && (imageView.getDrawable() != null)) {
						imageView.setImageDrawable(getResources().getDrawable(R.drawable.default_pic));
					}
				}
			}
			System.gc();
			// Cleared and refilled so the list holds only the current window.
			showedImages.clear();

			if (first < 0) {
				first = 0;
			}
			for (int i = first; i < first + count; i++) {
				if (Images.size() > i) {
					String imageUrl = Images.get(i);
					if (!showedImages.contains((imageUrl))) {
						showedImages.add(imageUrl);
					}
					ImageView imageView = (ImageView) mAdapterView.findViewWithTag(imageUrl);
					if (imageView != null) {
						loader.downloadImageSetView(imageUrl, false, imageView);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
	}

	/* 线程任务处理：获取JSON数据 */
	private class ContentTask extends AsyncTask<String, Integer, List<MineView>> {
		/**
		 * mContext is this task's own copy of the activity context, used for the connection check.
		 */
		private Context mContext;
		/**
		 * Result object of the last successful parse, written in the background and read in
		 * onPostExecute. It stays null when the connection check, download or parse fails, or when
		 * retCode is not "100".
		 */
		private JSONObject json;
		private Integer mType;

		public ContentTask(Context context, int type) {
			super();
			this.mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(List<MineView> result) {
			super.onPostExecute(result);
			// An empty or failed load only ends the refresh spinner and the loading dialog; the
			// rows stay as they were.
			if (json == null || json.length() < 1) {
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
				return;
			}

			// The adapter receives the whole result object, and the container is handed the
			// adapter with true for type 1 loads and false for type 2.
			mAdapter.setResultDate(json);
			mAdapter.notifyDataSetChanged();
			if (mType == 1) {
				mAdapterView.setCustomAdapter(mAdapter, true);
			} else if (mType == 2) {
				mAdapterView.setCustomAdapter(mAdapter, false);
			}

			
			// The first fill loads rows 0 to mVisibleItemCount-1 half a second later without any
			// touch; clearing the flag stops later pages from repeating it.
			if (isFirstEnter) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadBitmaps(0, mVisibleItemCount);
					}
				}, 500);
				isFirstEnter = false;
			}
			
			mPullRefreshScrollView.onRefreshComplete();
			loadingDialog.dismiss();
		}

		/**
		 * Always returns null: the parsed result travels through the json field, and the inherited
		 * pageCount is updated from the response. Download errors are logged and produce no
		 * result.
		 */
		public List<MineView> parseNewsJSON(String url) throws IOException {
			if (Helper.checkConnection(mContext)) {
				String json = null;
				try {
					json = Helper.getStringFromUrl(url);
					Log.d("UserZoneActivity", "json:" + json);
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
				}

				if (null != json) {
					try {
						JSONObject jsonString = new JSONObject(json);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							this.json = jsonString.getJSONObject("result");
							pageCount = jsonString.getInt("pageCount");
						}
					} catch (JSONException e) {
					}
				}
			}
			return null;
		}

		@Override
		protected List<MineView> doInBackground(String... params) {
			List<MineView> views = null;
			try {
				views = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return views;
		}
	}

	/**
	 * 构造动态列表
	 * 
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * Whole result object of the latest load; getCount and getView both read it.
		 */
		private JSONObject result;
		
		private boolean isReflesh = true;

		/**
		 * Written by getCount, true when dynamicList has entries; getView relies on getCount
		 * having run first.
		 */
		private boolean hasDynamic = false;

		public StaggeredAdapter(Context context) {
			mContext = context;
		}

		public void setResultDate(JSONObject jsonObject) {
			result = jsonObject;
		}

		@Override
		public int getCount() {
			// Reports at least 1 so the header still shows for a member with no posts: 0 posts
			// give 1 and 5 posts give 5. A missing dynamicList also gives 1.
			int i = 1;
			try {
				hasDynamic = result.getJSONArray("dynamicList").length() > 0;
				i = result.getJSONArray("dynamicList").length() > 0 ? result.getJSONArray("dynamicList").length() : 1;
			} catch (JSONException e) {
				hasDynamic = false;
			}
			return i;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Groups one row's views; a new holder is made on every call because convertView is not
		 * reused.
		 */
		class ViewHolder {
			UserHeader userHeader;
			ImageView coverUrl;
			LinearLayout ll_user_myzone_header;
			LinearLayout ll_user_myzone_count;
			TextView text_caption;
			Count count;
			LinearLayout rl_mideo_block;
			ImageView iv_coverUrl_play;
			LinearLayout ll_user_myzone_root;
			RelativeLayout rl_slideshowView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call, and convertView is ignored.
			final View listView = inflater.inflate(R.layout.user_myzone_list, null);
			LinearLayout ll_header_LinearLayout1 =null;
			View v =null;
			
			try {
				// Only the first call after a reset builds the header, binds the activity's header
				// fields, attaches their click handlers and calls setListener; later calls skip
				// this block.
				synchronized(isHeaderShow){
					if(!isHeaderShow){
						isHeaderShow = true;
				v = inflater.inflate(R.layout.user_index_header, null);
				ll_header_LinearLayout1= (LinearLayout) v.findViewById(R.id.ll_header_LinearLayout1);

				tv_user_myzone_username = (TextView) v.findViewById(R.id.tv_user_myzone_username);
				img_me_logo = (ImageView) v.findViewById(R.id.img_me_logo);
				tv_attention_number = (TextView) v.findViewById(R.id.tv_attention_number);
				tv_funs_number = (TextView) v.findViewById(R.id.tv_funs_number);
				tv_user_good_num = (TextView) v.findViewById(R.id.tv_user_good_num);
				tv_gz = (TextView) v.findViewById(R.id.TextView06);
				tv_fs = (TextView) v.findViewById(R.id.TextView03);
				
				bt_chat = (ImageView) v.findViewById(R.id.bt_chat);
				bt_attention = (ImageView) v.findViewById(R.id.bt_attention);
				ll_jiaohu = (LinearLayout) v.findViewById(R.id.ll_jiaohu);
				rl_img_me_logo = (RelativeLayout) v.findViewById(R.id.rl_img_me_logo);
				text_add_good_animation = (TextView) v.findViewById(R.id.text_add_good_animation);
				text_sub_good_animation = (TextView) v.findViewById(R.id.text_sub_good_animation);
				tv_all_good_animation = (TextView) v.findViewById(R.id.tv_all_good_animation);

				// The avatar loads only when headerUrl is non-empty.
				if (!StringUtils.isEmpty(result.getString("headerUrl"))) {
					loader.downloadImageSetView(ToolUtils.getHttpUrl(result.getString("headerUrl")), false, img_me_logo, 1.0f, 150, 150);
				}
				rl_img_me_logo.setVisibility(View.VISIBLE);

				tv_user_myzone_username.setText(result.getString("memberName"));
				
				tv_attention_number.setText(""+StringUtils.getInt(result.get("attentionNum"), 0));
				tv_funs_number.setText("" + StringUtils.getInt(result.get("fansNum"), 0));
				tv_user_good_num.setText("" + StringUtils.getInt(result.get("goodNum"), 0));
				
				anttentionStatus = StringUtils.getInt(result.get("isAttention"), 0);

				if (getLoginMemberId() > 0 && !getLoginMemberId().equals(memberId)) {
					ll_jiaohu.setVisibility(View.VISIBLE);
					
					if (anttentionStatus == 0 || anttentionStatus == 2) {
						bt_attention.setBackgroundResource(R.drawable.grzy_btn_jgz_d);
					}
					if (anttentionStatus == 1) {
						bt_attention.setBackgroundResource(R.drawable.grzy_btn_ygz_d);
					}
					if (anttentionStatus == 3) {
						bt_attention.setBackgroundResource(R.drawable.grzy_btn_gz_d);
					}
					
					bt_chat.setBackgroundResource(R.drawable.grzy_btn_sx_d);
				}
				
				// The follow count and its label open FriendOtherActivity, and the fan count and
				// its label open FunsOtherActivity, for the memberId in the result.
				tv_gz.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							onClickForFuns(result.getInt("memberId"),FriendOtherActivity.class);
						} catch (JSONException e) {}
					}
				});
				tv_attention_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							onClickForFuns(result.getInt("memberId"),FriendOtherActivity.class);
						} catch (JSONException e) {}
					}
				});
				tv_fs.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							onClickForFuns(result.getInt("memberId"),FunsOtherActivity.class);
						} catch (JSONException e) {}
					}
				});
				tv_funs_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							onClickForFuns(result.getInt("memberId"),FunsOtherActivity.class);
						} catch (JSONException e) {}
					}
				});
				
				// Tapping the avatar opens ShowUserInfoActivity for the same member.
				rl_img_me_logo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(mContext,ShowUserInfoActivity.class);
						Bundle bundle =new Bundle();
						try {
							bundle.putInt("memberId", result.getInt("memberId"));
							intent.putExtras(bundle);
						} catch (JSONException e) { }
						startActivity(intent);
					}
				});
				
					// 设置关注和私信按钮事件
					setListener();
					}
					}
				// With no posts the only item is the header, and any call that did not build it
				// returns null.
				if (!hasDynamic) { // 如果没有动态
					if (ll_header_LinearLayout1 != null) {
						return v;
					}
					return null;
				}

				ViewHolder holder = new ViewHolder();

				holder.ll_user_myzone_header = (LinearLayout) listView.findViewById(R.id.ll_user_myzone_header);
				holder.ll_user_myzone_count = (LinearLayout) listView.findViewById(R.id.ll_user_myzone_count);

				View countView = inflater.inflate(R.layout.user_myzone_count, null);
				// The row's like counter is created empty and bound to the post below through
				// getView(json, intent).
				holder.count = new Count(mContext, countView, false, getApplicationContext());
				holder.ll_user_myzone_count.addView(countView);

				holder.text_caption = (TextView) listView.findViewById(R.id.text_caption);
				
				holder.coverUrl = (ImageView) listView.findViewById(R.id.slideshowView);

				holder.rl_mideo_block = (LinearLayout) listView.findViewById(R.id.rl_mideo_block);
				holder.iv_coverUrl_play = (ImageView) listView.findViewById(R.id.iv_coverUrl_play);
				holder.rl_slideshowView = (RelativeLayout) listView.findViewById(R.id.rl_slideshowView);

				// position indexes dynamicList directly; getCount keeps it in range when the list
				// is non-empty.
				final JSONObject json = result.getJSONArray("dynamicList").getJSONObject(position);
				final Integer dynamicId = json.getInt("dynamicId");
				final Intent intent = new Intent(mContext, DynamicDetailActivity.class);
				Bundle bundle= new Bundle();
				bundle.putInt("dynamicId", dynamicId);
				intent.putExtras(bundle);
				
				holder.count.getView(json, intent);

				// A null caption is shown as empty text.
				holder.text_caption.setText(json.isNull("caption") ? "" : json.getString("caption"));

				Integer dynamicType = json.getInt("dynamicType");
				JSONArray mediaUrlList;
				try{
				 mediaUrlList = json.getJSONArray("mediaUrlList");
				}
				catch(Exception e){
					 mediaUrlList =new JSONArray();
				}
				// The array has at least one slot, and only slot 0 is filled, from coverUrl rather
				// than mediaUrlList.
				String[] list = new String[mediaUrlList.length()==0?1:mediaUrlList.length()];
					list[0] = ToolUtils.getHttpUrl(json.getString("coverUrl"));

				View.OnClickListener imgClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(intent);
					}
				};
				if (dynamicType == 3) {
					holder.coverUrl.setVisibility(View.GONE);

				} else {

					// The converted cover URL is both the Images entry and the view's tag, so
					// loadBitmaps can find this view later; the placeholder stays until then.
					String stemp = ToolUtils.getQNUrl(list[0], 1);
					Images.add(stemp);

					holder.coverUrl.setTag(stemp);
					holder.coverUrl.setBackgroundResource(R.drawable.default_pic);

					holder.coverUrl.setOnClickListener(imgClickListener);
					if (dynamicType == 2) {// 视频
						if (!StringUtils.isEmpty(json.getString("coverUrl"))) {
							holder.rl_slideshowView.setVisibility(View.VISIBLE);
							holder.iv_coverUrl_play.setBackgroundResource(R.drawable.sy_btn_play_d);
							holder.iv_coverUrl_play.setVisibility(View.VISIBLE);
						}
					} else if (list != null && list.length > 0) {
						holder.rl_slideshowView.setVisibility(View.VISIBLE);
					}
					// 视频播放区域点击事件
					holder.iv_coverUrl_play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startActivity(intent);
						
						}
					});
				}

				holder.text_caption.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// When this call built the header, the row is nested inside it and the header is
			// returned, so the first item holds the header plus the first post.
			if (ll_header_LinearLayout1 != null) {
				ll_header_LinearLayout1.addView(listView);
				return v;
			}
			return listView;
		}
	}
}
