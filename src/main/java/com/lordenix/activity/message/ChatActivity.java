/*
 * Runs a one-to-one chat screen between the logged-in member and the member passed in the
 * launching intent. History pages are fetched by ContentTask, which stores the parsed reply for
 * StaggeredAdapter to feed the custom message container. Incoming messages arrive by broadcast and
 * are appended as left bubbles. Outgoing messages are added as right bubbles first, then posted to
 * the server, with a resend icon on failure. Timestamp labels are shared through the sendTime
 * field, so only messages at least five minutes apart from the last shown time get one.
 */
package com.lordenix.activity.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.android.R;
import com.lordenix.face.FaceConversionUtil;
import com.lordenix.face.FaceRelativeLayout;
import com.lordenix.imagecache.AsyncImageLoader;
import com.lordenix.listener.UserZoneClickListener;
import com.lordenix.network.NetTask;
import com.lordenix.util.KeyBoardUtils;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.TimeUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.CustomLinearLayoutC;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outgoing bubbles use the chat_item_right layout and incoming ones chat_item_left; both are
 * appended to ll_chat_detail, which is also the custom container that receives the history
 * adapter.
 */
public class ChatActivity extends BaseCommonActivity implements  
		View.OnClickListener {
	private TextView tv_send;
	private ImageView iv_biaoqin;
	private EditText et_message;
	private ImageButton btn_dlhead_top;

	private LinearLayout ll_chat_detail;
	private LinearLayout mParent;
	private LinearLayout rl_bottom;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView sv_chat_detail;
	private FaceRelativeLayout faceRelativeLayout;

	private CustomLinearLayoutC mAdapterView;// 自定义消息容器
	private StaggeredAdapter mAdapter = null;
	private LayoutInflater inflater;

	/**
	 * Created but never executed, so its status starts as PENDING and the first AddItemToContainer
	 * call is not blocked by the RUNNING check.
	 */
	private ContentTask task = new ContentTask(this, 2);
	private Bundle bundle;
	private String headerUrl;
	private BroadcastReceiver dataReceiver;

	private Integer memberId;

	private String targetMemberName;

	private Integer targetMemberId;

	/**
	 * Time of the last timestamp label shown, starting at screen creation; getTimeView compares
	 * each message against it and moves it forward.
	 */
	private Long sendTime = new Date().getTime();
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_list);
		mContext=this;
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The extras must carry targetMemberId and targetMemberName; the bundle is read without a
		// null check.
		memberId=getLoginMemberId();
		targetMemberId=bundle.getInt("targetMemberId");
		targetMemberName=bundle.getString("targetMemberName");
		// Views must be bound before setListener, which attaches handlers to them.
		findViewById();
		setListener();
		
	}

	@Override
	protected void onStart() {
		// 避免重复注册导致消息重复显示
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		dataReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Broadcasts for other conversations are ignored; only messages whose
				// targetMemberId matches this screen become bubbles.
				if(targetMemberId.intValue() == bundle.getInt("targetMemberId")){
				View child = leftChat(bundle.getString("headerUrl"), bundle.getString("messageContent"), bundle.getInt("targetMemberId"),new Date().getTime());
				ll_chat_detail.addView(child);
				sv_chat_detail.fullScroll(ScrollView.FOCUS_DOWN);
				// 程序自动滚到scrollview底部
				Handler mHandler = new Handler();
				// The second scroll is posted so it runs after the new child has been laid out,
				// when the first fullScroll may not yet see its height.
				mHandler.post(new Runnable() {
					public void run() {
						sv_chat_detail.fullScroll(View.FOCUS_DOWN);
					}
				});
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.66yxq.chat");
		registerReceiver(dataReceiver, filter);
		super.onStart();
	}

	private void setListener( ) {

		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A logged-out user gets no feedback here; the click simply does nothing.
				if (!isLogin()) {
				} else {
					if (et_message.getText().toString().length() < 1) {
						ToastUtil.show(mContext, "内容不能为空");
					} else {
						if (et_message.getText().toString().length() > 140) {
							ToastUtil.show(mContext, "内容字数限制140字");
						} else {
							// Send stays disabled until a post returns retCode "100", either from
							// this send or from a later resend of this bubble, which keeps a
							// second message from being sent while one is pending.
							tv_send.setClickable(false);
							// The bubble is shown before the server replies; the resend icon
							// inside it is the only sign that delivery failed.
							final View v =  inflater.inflate(R.layout.chat_item_right, null);
							final ImageView iv_message_resend= (ImageView)v.findViewById(R.id.iv_message_resend);
							final ImageView iv_target_member_header= (ImageView)v.findViewById(R.id.iv_target_member_header);
							final TextView tv_target_member_content= (TextView)v.findViewById(R.id.tv_target_member_content);
							final TextView timeView = (TextView)v.findViewById(R.id.tv_send_time);
							tv_target_member_content.setText(et_message.getText());
							iv_target_member_header.setBackgroundResource(R.drawable.default_avatar);
							// The cached avatar bitmap is used when present; otherwise the default
							// avatar background stays visible.
							if (yxqAapplication.userInfo.getBitmap() != null) {
								iv_target_member_header.setImageBitmap(yxqAapplication.userInfo.getBitmap());
							}
							iv_target_member_header.setOnClickListener(UserZoneClickListener.newInstance((Activity) ChatActivity.this.mContext,memberId,false, iv_target_member_header));
							getTimeView(new Date().getTime(),timeView);
							ll_chat_detail.addView(v);
							StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/chat.htm");
							List<NameValuePair>paramsCheck= new ArrayList<NameValuePair>();
							paramsCheck.add(new BasicNameValuePair("memberId","" + memberId));
							paramsCheck.add(new BasicNameValuePair("message","" + et_message.getText()));
							paramsCheck.add(new BasicNameValuePair("targetMemberId","" + targetMemberId));
							new NetTask(mContext, paramsCheck,
									new NetTask.INetComplete() {
										@Override
										public void complete(String stringMsg) {

											try {
												JSONObject json = new JSONObject(stringMsg);
												String status = json.getString("retCode");
												// Only retCode "100" counts as delivered; any other
												// code, malformed JSON or a missing field falls
												// through to show the resend icon.
												if ("100".equals(status)) {
													iv_message_resend.setVisibility(View.GONE);
													et_message.setText("");
													tv_send.setClickable(true);
													return;
												}
											} catch (Exception e) {
											}
											iv_message_resend.setVisibility(View.VISIBLE);
										}
									}, 1).execute(
									urlCheck.toString());

							InputMethodManager m = (InputMethodManager) ChatActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
							// Toggles the soft keyboard right after sending; openKeybord further
							// down then requests it for the input field again.
							m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
							iv_message_resend.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(final View v) {
									// Swaps the icon to the ld drawable while the retry is in
									// flight, and to sx if the retry fails.
									iv_message_resend.setBackgroundResource(R.drawable.ld);
									StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/chat.htm");
									List<NameValuePair>paramsCheck= new ArrayList<NameValuePair>();
									paramsCheck.add(new BasicNameValuePair("memberId","" + memberId));
									// Resends the text stored in the bubble, not the input field,
									// because the input may already hold a newer draft.
									paramsCheck.add(new BasicNameValuePair("message","" + tv_target_member_content.getText()));
									paramsCheck.add(new BasicNameValuePair("targetMemberId","" + targetMemberId));
									new NetTask(mContext, paramsCheck,
											new NetTask.INetComplete() {
												@Override
												public void complete(String stringMsg) {

													try {
														JSONObject json = new JSONObject(stringMsg);
														String status = json.getString("retCode");
														if ("100".equals(status)) {
															iv_message_resend.setVisibility(View.GONE);
															// Clears the input on a successful resend as well,
															// since the failed first attempt left the draft in
															// place.
															et_message.setText("");
															tv_send.setClickable(true);
															return;
														}
													} catch (Exception e) {
													}
													iv_message_resend.setBackgroundResource(R.drawable.sx);
												}
											}, 1).execute(
											urlCheck.toString());
								}
							});
							et_message.setFocusable(true);
							faceRelativeLayout.hideFaceView();
							KeyBoardUtils.openKeybord(et_message, mContext);
							// Delayed by 100 ms so the bubble and keyboard changes settle before
							// scrolling to the bottom.
							mHandler.postDelayed(new Runnable() {
										public void run() {
											((ScrollView) mPullRefreshScrollView
													.getRefreshableView())
													.fullScroll(View.FOCUS_DOWN);
										}
									}, 100L);
						}
					}
				}
			}
		});
		/**
		 * 返回
		 */
		btn_dlhead_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.closeKeybord(et_message, mContext);
				finish();
			}
		});

		top_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				KeyBoardUtils.closeKeybord(et_message, mContext);
				finish();
			}
		});
		// Tapping the input closes the emoji panel and brings the keyboard back, so both never
		// cover the input together.
		et_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				et_message.setFocusable(true);
				et_message.setFocusableInTouchMode(true);
				et_message.requestFocus();
				faceRelativeLayout.hideFaceView();
				KeyBoardUtils.openKeybord(et_message, mContext);
			}
		});
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	/**
	 * Shows the label only when the absolute gap from the last shown time is at least 300000 ms (5
	 * minutes). Example: last shown 1000000, new 1200000 gives a gap of 200000, so the label is
	 * left as inflated; new 1400000 gives 400000, so the label is shown and 1400000 becomes the
	 * new reference. Because the reference moves, the order in which bubbles are built decides
	 * which ones get labels.
	 */
	protected void getTimeView(Long sendTime, TextView v) {
		if (this.sendTime>sendTime?(this.sendTime-sendTime >= 1000 * 60 * 5):(sendTime-this.sendTime >= 1000 * 60 * 5)) {
			this.sendTime = sendTime;
			v.setText(TimeUtils.convert_before(sendTime));
			v.setVisibility(View.VISIBLE);
		}
	}

	protected View getChatListView(JSONObject data) throws Exception {
		// Any sender other than the logged-in member is drawn on the left; the int from JSON is
		// compared with the unboxed memberId.
		if (data.getInt("senderMemberId") != memberId) {
			return leftChat(data);
		}
		return rightChat(data);
	}

	private View leftChat(JSONObject data) throws JSONException {
		 // History entries always use this conversation's targetMemberId for the avatar click,
		 // whatever the entry carries.
		 return leftChat(data.getString("headerUrl"),data.getString("messageContent"),targetMemberId,data.getLong("receiveTime"));
	}
	private View leftChat(String headerUrl,String messageContent,Integer targetMemberId,long receiveTime) {
		final View v =  inflater.inflate(R.layout.chat_item_left, null);
		ImageView iv_member_header= (ImageView)v.findViewById(R.id.iv_member_header);
		TextView tv_member_content= (TextView)v.findViewById(R.id.tv_member_content);
		TextView tv_send_time= (TextView)v.findViewById(R.id.tv_send_time);
		getTimeView(receiveTime,tv_send_time);
		// Content split on "|" into more than three parts shows only the fourth part, for example
		// "a|b|c|hi" shows "hi", while "a|b" is shown whole; the result is converted so expression
		// codes render as images.
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
				mContext,
				messageContent.split("\\|").length>3?messageContent.split("\\|")[3]:messageContent);
		tv_member_content.setText(spannableString);
		// The sender avatar is downloaded and sized to 150 by 150.
		loader.downloadImageSetView(ToolUtils.getHttpUrl(headerUrl), false, iv_member_header,1,150,150);
		iv_member_header.setOnClickListener(UserZoneClickListener.newInstance((Activity) this,targetMemberId,false, iv_member_header));
		return v;
	}
	private View rightChat(JSONObject data) throws JSONException {
		final View v =  inflater.inflate(R.layout.chat_item_right, null);
		final ImageView iv_target_member_header= (ImageView)v.findViewById(R.id.iv_target_member_header);
		final TextView tv_target_member_content= (TextView)v.findViewById(R.id.tv_target_member_content);
		final TextView tv_send_time= (TextView)v.findViewById(R.id.tv_send_time);
		getTimeView(data.getLong("receiveTime"),tv_send_time);
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
				mContext,
				data.getString("messageContent").split("\\|").length>3?data.getString("messageContent").split("\\|")[3]:data.getString("messageContent"));
		tv_target_member_content.setText(spannableString);
		// The header URL is kept in a field; it is only fetched when no avatar bitmap is cached
		// yet.
		headerUrl = data.getString("headerUrl");
		if (yxqAapplication.userInfo.getBitmap() == null) {
			if (!StringUtils.isEmpty(headerUrl)) {
				loader.downloadImage(ToolUtils.getHttpUrl(headerUrl),false,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void onImageLoaded(Bitmap bitmap,
													  String imageUrl) {
								iv_target_member_header.setImageBitmap(bitmap);
								// The downloaded bitmap is cached on the shared user info, so
								// later right bubbles and the send handler reuse it without
								// downloading.
								yxqAapplication.userInfo.setBitmap(bitmap);

							}
						});
			} else {
				iv_target_member_header.setImageBitmap(yxqAapplication.userInfo.getBitmap());
			}
		} else {
			iv_target_member_header.setImageBitmap(yxqAapplication.userInfo.getBitmap());
		}
		iv_target_member_header.setOnClickListener(UserZoneClickListener.newInstance((Activity) this,memberId,false, iv_target_member_header));
		return v;
	}
	private void findViewById() {
		top_head = (TextView) findViewById(R.id.dl_head);
		tv_send = (TextView) findViewById(R.id.tv_send);
		iv_biaoqin = (ImageView) findViewById(R.id.iv_biaoqin);
		et_message = (EditText) findViewById(R.id.et_message);
		btn_dlhead_top = (ImageButton) findViewById(R.id.btn_dlhead_top);
		ll_chat_detail = (LinearLayout) findViewById(R.id.ll_chat_detail);
		mParent = (LinearLayout) findViewById(R.id.layout_chat_detail);
		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		top_head.setText(targetMemberName);

		// Bound to the same id as ll_chat_detail, so history pages and live bubbles share one
		// container.
		mAdapterView = (CustomLinearLayoutC) findViewById(R.id.ll_chat_detail);
		mAdapter = new StaggeredAdapter(this);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling down increments pageNo before loading, so each pull requests the
						// next older page.
						AddItemToContainer(++pageNo, 2);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pulling up loads nothing; it only ends the refresh animation.
						mPullRefreshScrollView.onRefreshComplete();
					}
				});
		sv_chat_detail = mPullRefreshScrollView.getRefreshableView();
		// The first page load is posted so it runs after the current setup finishes; the scroll to
		// the bottom waits a further second for the loaded items to be laid out.
		new Handler().post(new Runnable() {
			public void run() {
				AddItemToContainer(pageNo, 2);
				// 程序自动滚到scrollview底部
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					public void run() {
						sv_chat_detail.fullScroll(View.FOCUS_DOWN);
					}
				}, 1000L);
			}
		});
	}

	/*
	 * 异步加载聊天记录<AsyncTask<参数类型,进度结果，返回值类型>
	 */
	private class ContentTask extends AsyncTask<String, Integer, List> {
		private JSONObject json;
		private Context mContext;
		private Integer mType;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected List doInBackground(String... params) {
			List mNewsList;

			try {
				mNewsList = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				mNewsList = null;
			}

			return mNewsList;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// A missing or empty reply, such as no connection or a failed download, only ends the
			// refresh, so the container keeps what it already shows.
			if (json == null || json.length() < 1) {
				mPullRefreshScrollView.onRefreshComplete();
				return;
			}
			// The whole reply object is handed to the adapter, which reads its "result" array.
			mAdapter.setResultDate(json);
			mAdapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			if (mType == 1) {
				mAdapterView.setCustomAdapter(mAdapter, true);
			} else if (mType == 2) {
				mAdapterView.setCustomAdapter(mAdapter, false);
			}
			mPullRefreshScrollView.onRefreshComplete();

		}

		public List parseNewsJSON(String url) throws IOException {
			List newsList = null;
			// Without a connection nothing is fetched, json stays null and onPostExecute ends the
			// refresh.
			if (Helper.checkConnection(mContext)) {
				String stringMsg = null;
				try {
					stringMsg = Helper.getStringFromUrl(url);
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
				}
				if (stringMsg != null) {
					try {
						// json is set whenever the reply parses, whatever its retCode, so a
						// non-"100" reply still reaches the adapter; only pageCount waits for
						// "100".
						json = new JSONObject(stringMsg);
						String status = json.getString("retCode");
						if ("100".equals(status)) {
							pageCount = json.getInt("pageCount");
						}
					} catch (JSONException e) {

					}
				}
			}

			return newsList;

		}

	}

	private void AddItemToContainer(int pageindex, int type) {
		// While a load is running, a new request is dropped instead of queued, so fast repeated
		// pulls load one page.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/chat_list.htm");
			try {
				// The page number comes from the pageNo field, which the pull-down listener has
				// already incremented.
				urlCheck.append("?memberId=").append(getLoginMemberId())
						.append("&pageNo=" + pageNo).append("&targetMemberId=" + targetMemberId);
				// signKey is URL-encoded here and sign is appended as stored; a missing value is
				// sent as an empty string.
				urlCheck.append("&signKey="
						+ URLEncoder.encode(
								SPUtils.get(mContext, "signKey", "").toString(),
								"utf-8"));
				urlCheck.append("&sign="
						+ SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {

			}
			task = new ContentTask(this, type);
			task.execute(urlCheck.toString());
		}
	}

	/**
	 * Item views come from getChatListView over the reply's "result" array; getItem and getItemId
	 * carry no data.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private Context mContext;
		private JSONObject result;
		private boolean isReflesh = true;
		private boolean hasReview = false;

		public StaggeredAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			// getCount must run before getView, because it decides the hasReview flag that getView
			// checks.
			try {
				hasReview = true;
				return result.getJSONArray("result").length();
			} catch (JSONException e) {
				// With no "result" array the count is 1, and getView then returns null for that
				// item.
				hasReview = false;
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			try {
				if (!hasReview) {
					return v;
				}

				v = getChatListView(result.getJSONArray("result").getJSONObject(
					position));
			} catch (Exception e) {
				
			}
			return v;
		}

		public void setResultDate(JSONObject json) {
			result = json;
		}

	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onStart so the receiver does not outlive the screen.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		KeyBoardUtils.closeKeybord(et_message, mContext);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Hides the keyboard whenever the screen leaves the foreground.
		KeyBoardUtils.closeKeybord(et_message, mContext);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Scrolls to the newest message 100 ms after the click, once the layout has updated.
		mHandler.postDelayed(new Runnable() {
					public void run() {
						((ScrollView) mPullRefreshScrollView
								.getRefreshableView())
								.fullScroll(View.FOCUS_DOWN);
					}
				}, 100L);
	}
}
