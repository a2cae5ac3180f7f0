/*
 * Shows the logged-in member's private chat list as a paged pull-to-refresh list loaded from the
 * chat_list gateway endpoint. AddItemToContainer builds the signed request URL and starts a
 * ContentTask. That task parses the reply in the background and stores the JSON, page count and
 * result count in shared fields. Its onPostExecute then reads those fields and either shows the
 * empty view or hands the JSON to StaggeredAdapter, which builds each row through getChatListView.
 * Loads start from a deferred first post, from pull-down (page 1), from pull-up (next page) and
 * from a broadcast registered in onStart, and each load resets the unread-message counter.
 */
package com.lordenix.activity.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseTabActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.android.R;
import com.lordenix.face.FaceConversionUtil;
import com.lordenix.listener.UserZoneClickListener;
import com.lordenix.network.NetTask;
import com.lordenix.util.NowActivity;
import com.lordenix.util.SPUtils;
import com.lordenix.util.StringUtils;
import com.lordenix.util.TimeUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.CustomLinearLayoutB;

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

public class MyMessageActivity extends BaseTabActivity {
	private StaggeredAdapter mAdapter = null;
	private LayoutInflater inflater;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * This first instance is never executed, so its status stays PENDING and the first
	 * AddItemToContainer call passes the running check.
	 */
	private ContentTask task = new ContentTask(this, 2);
	@SuppressWarnings("unused")
	private Boolean isHeaderShow = false;
	private LinearLayout layout_message_content1;
	/**
	 * Number of entries in the "result" array of the last successful reply; onPostExecute treats
	 * zero as the empty state.
	 */
	private int resultLength = 0;
	private LinearLayout ll_chat_detail;
	private CustomLinearLayoutB mAdapterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initLongHead();
		btn_leftTop.setText("私信");
		btn_rightTop.setText("评论");

		findViewById();
		setListener();
		setMsg();
	}

	private BroadcastReceiver dataReceiver;

	@Override
	protected void onStart() {
		// Unregistering the previous receiver first keeps repeated onStart calls from stacking
		// several registrations.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		dataReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The reload of page 1 as type 1 happens only while this activity is the current
				// one; otherwise the broadcast is ignored.
				if (NowActivity.newInstance().getNowActivity().contains("MyMessageActivity"))
					AddItemToContainer(1, 1);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.66yxq.chat");
		registerReceiver(dataReceiver, filter);
		super.onStart();
	}

	private void AddItemToContainer(int pageindex, int type) {
		// Any request made while a task is running is dropped rather than queued.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			pageNo = pageindex;
			loadingDialog.show();

			setMsg();
			StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/chat_list.htm");
			try {
				urlCheck.append("?memberId=").append(memberId)
						.append("&pageNo=" + pageNo)
						.append("&queryType=2");
				// signKey is URL-encoded, while sign is appended as stored; if encoding throws,
				// the URL is sent without these trailing parameters.
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {
			}
			// A fresh task is created for every load because an AsyncTask instance can only be
			// executed once.
			task = new ContentTask(this, type);
			task.execute(urlCheck.toString());
		}
	}

	private void setListener() {
		btn_rightTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.changeTo(2, CommentActivity.class, null);
			}
		});
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPullRefreshScrollView.setRefreshing();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@SuppressWarnings("unused")
	private void init() {
		// On retCode "100" it stores pageCount and appends one chat view per result entry; other
		// codes show retMessage, while a null reply or any parse error is ignored.
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				if (stringMsg == null)
					return;
				else {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							pageCount = jsonString.getInt("pageCount");
							JSONArray chatList = jsonString.getJSONArray("result");
							for (int i = 0; i < chatList.length(); i++) {
								View child = getChatListView(chatList.getJSONObject(i));
								ll_chat_detail.addView(child);
							}
						} else {
							ToastUtil.show(mContext, jsonString.getString("retMessage"));
						}
					} catch (Exception e) {
					}
				}
			}
		};
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("memberId", "" + getLoginMemberId()));
		paramsCheck.add(new BasicNameValuePair("queryType", "2"));
		paramsCheck.add(new BasicNameValuePair("pageNo", "" + pageNo));
		new NetTask(mContext, paramsCheck, callbackCheck, 0, 2).execute("http://api.example:8075/gateway-web/chat_list.htm");
	}

	/**
	 * Builds one conversation row and wires its tap to open ChatActivity and its avatar to the
	 * user zone; a missing required JSON key throws to the caller.
	 */
	protected View getChatListView(JSONObject data) throws Exception {
		View v = inflater.inflate(R.layout.chat_detail_, null);
		ImageView iv_member_header = (ImageView) v.findViewById(R.id.iv_member_header);
		LinearLayout rl_chat_detail = (LinearLayout) v.findViewById(R.id.rl_chat_detail);
		TextView tv_chat_member_name = (TextView) v.findViewById(R.id.tv_chat_member_name);

		int memberId = data.getInt("senderMemberId");
		String memberName = data.getString("memberName");
		// The value is turned into a string before the emptiness check, so a present but
		// non-string value is still tested.
		String headerUrl = StringUtils.isEmpty("" + data.get("headerUrl")) ? "" : data.getString("headerUrl");

		// for messages sent by the logged-in member, show the receiver instead
		if (data.getInt("senderMemberId") == (getLoginMemberId())) {
			memberId = data.getInt("receiveMemberId");
			memberName = data.getString("receiveMemberName");
			headerUrl = StringUtils.isEmpty("" + data.get("receiveHeaderUrl")) ? "" : data.getString("receiveHeaderUrl");
		}
		tv_chat_member_name.setText(memberName);
		TextView tv_chat_content = (TextView) v.findViewById(R.id.tv_chat_content);
		// Content is split on '|'; with more than three pieces the fourth is shown, so "a|b|c|hi"
		// shows "hi", while "a|b" or "a|b|c|" (trailing empty pieces are dropped) shows the whole
		// string.
		SpannableString spannableString = FaceConversionUtil
				.getInstace().getExpressionString(mContext, data.getString("messageContent").split("\\|").length > 3 ? data.getString("messageContent").split("\\|")[3] : data
						.getString("messageContent"));
		tv_chat_content.setText(spannableString);

		TextView tv_chat_send_time = (TextView) v.findViewById(R.id.tv_chat_send_time);
		// receiveTime is read as a long and formatted by TimeUtils for both sent and received
		// messages.
		tv_chat_send_time.setText(TimeUtils.parseTime(data.getLong("receiveTime")));

		try {
			if (!StringUtils.isEmpty(headerUrl))
				loader.downloadImageSetView(ToolUtils.getHttpUrl(headerUrl), false, iv_member_header, 1, 150, 150);
		} catch (Exception e) {
		}

		// The target is the other party chosen above, so the chat always opens with the
		// non-logged-in side of the conversation.
		final Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("memberId", getLoginMemberId());
		bundle.putInt("targetMemberId", memberId);
		bundle.putString("targetMemberName", memberName);
		intent.putExtras(bundle);
		rl_chat_detail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(intent);
			}
		});
		iv_member_header.setOnClickListener(UserZoneClickListener.newInstance(this, memberId, false, iv_member_header));
		return v;
	}

	private void findViewById() {
		mAdapterView = (CustomLinearLayoutB) findViewById(R.id.custom_listview);
		mAdapter = new StaggeredAdapter(this);

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		layout_message_content1 = (LinearLayout) findViewById(R.id.layout_message_content1);
		layout_message_content1.setVisibility(View.GONE);
		// Pull-down restarts at page 1 with type 1; pull-up appends with type 2.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				isHeaderShow = false;
				AddItemToContainer(1, 1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// With pageNo 3 and pageCount 3 no request is made and the refresh indicator is
				// simply closed.
				if (pageNo < pageCount) {
					pageNo++;
					AddItemToContainer(pageNo, 2);
				} else {
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});

		mPullRefreshScrollView.getRefreshableView();
		// Posting defers the first load until after onCreate returns, using the current pageNo and
		// type 2.
		new Handler().post(new Runnable() {
			@Override
			public void run() {

				AddItemToContainer(pageNo, 2);

			}

		});

	}

	/**
	 * Loads one page; mType 1 marks a refresh and 2 a following page, which onPostExecute passes
	 * on to the layout.
	 */
	@SuppressWarnings("unused")
	private class ContentTask extends AsyncTask<String, Integer, List> {
		private Context mContext;
		private Integer mType;
		private JSONObject json;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List doInBackground(String... params) {

			// parseNewsJSON returns null on every path, so the data reach onPostExecute only
			// through the json field, pageCount and resultLength.
			List newsList = null;
			try {
				newsList = parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newsList;

		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// json stays null unless the reply had retCode "100"; on failure a later page rolls
			// pageNo back, while page 1 shows the empty view.
			if (json != null && json.length() >= 1) {
			} else if (pageNo > 1) {
				// A later page that fails keeps the pages shown; the next pull asks for it again.
				pageNo--;
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
				return;
			} else {
				mPullRefreshScrollView.onRefreshComplete();
				// 显示无结果页面
				layout_message_content1.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				loadingDialog.dismiss();
				return;
			}

			if (resultLength == 0) {
				mPullRefreshScrollView.onRefreshComplete();
				// 显示无结果页面
				layout_message_content1.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				loadingDialog.dismiss();
				return;
			} else {
				mAdapter.setResultDate(json);
				mAdapter.notifyDataSetChanged();
				// Type 1 binds with true and type 2 with false; any other type leaves the adapter
				// unbound.
				if (mType == 1) {
					mAdapterView.setCustomAdapter(mAdapter, true);
				} else if (mType == 2) {
					mAdapterView.setCustomAdapter(mAdapter, false);
				}
				layout_message_content1.setVisibility(View.GONE);
				mPullRefreshScrollView.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
			}

		}

		public List parseNewsJSON(String url) throws IOException {

			// Without a connection nothing is fetched and every shared field keeps its previous
			// value.
			if (Helper.checkConnection(mContext)) {
				String stringMsg = null;
				try {
					stringMsg = Helper.getStringFromUrl(url);
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
				}

				if (stringMsg == null)
					return null;
				else {
					try {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {
							this.json = jsonString;
							pageCount = jsonString.getInt("pageCount");
							if (json != null && !json.isNull("result"))
								resultLength = json.getJSONArray("result").length();
						} else {
							final String retMessage = jsonString.getString("retMessage");
							// parseNewsJSON runs inside doInBackground, so the toast has to be
							// posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(mContext, retMessage);
								}
							});
						}
					} catch (JSONException e) {
					}
				}
			}
			return null;
		}

	}

	/**
	 * Adapter over the whole reply object; rows are rebuilt from JSON on every getView call and
	 * convertView is never reused.
	 */
	public class StaggeredAdapter extends BaseAdapter {
		private Context mContext;
		@SuppressWarnings("unused")
		private boolean isReflesh = true;
		private boolean hasReview = false;
		private JSONObject result; // 结果数据

		public StaggeredAdapter(Context context) {
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;

			// hasReview is set by getCount, so getCount must run before getView for rows to
			// appear.
			if (!hasReview)
				return v;

			try {
				v = getChatListView(result.getJSONArray("result").getJSONObject(position));
			} catch (Exception e) {
			}
			return v;
		}

		@Override
		public int getCount() {
			// Returns the length of the "result" array when it can be read.
			try {
				hasReview = true;
				return result.getJSONArray("result").length();
			} catch (JSONException e) {
				hasReview = false;
			}
			// On a JSONException the count is 1, while getView then returns null for that
			// position.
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

		/**
		 * Only stores the reference; callers must call notifyDataSetChanged for the view to
		 * update.
		 */
		public void setResultDate(JSONObject json) {
			result = json;
		}
	}

	private void setMsg() {
		// Zeroes the application-wide unread message count and refreshes the badge in
		// MainActivity.
		yxqAapplication.notification_ReceiveNewMessage_Nums = 0;
		MainActivity.updateNoticeCounter();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A leftward swipe longer than FLING_MIN_DISTANCE switches to the comment tab, as the
		// right button does; a rightward swipe does nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {// move to left
			MainActivity.changeTo(2, CommentActivity.class, null);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {// move to right
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onStart so the receiver is released when the activity
		// goes away.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		super.onDestroy();
	}
}
