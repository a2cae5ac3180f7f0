/*
 * Shows the review entries returned for the logged-in member as a pull-to-refresh list, one page
 * per request. AddItemToContainer builds the signed request, ContentTask fetches and parses it off
 * the UI thread, and onPostExecute hands the response to StaggeredAdapter, whose rows come from
 * getChatListView. Results travel through the task's json field and the shared resultLength,
 * pageNo and pageCount, not through the task's return value. Pull-down and the comment broadcast
 * reload page 1, pull-up loads further pages up to pageCount, and findViewById posts the first
 * load. The top-left button and a right swipe switch to MyMessageActivity.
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
import com.lordenix.activity.dynamic.DynamicDetailActivity;
import com.lordenix.android.R;
import com.lordenix.face.FaceConversionUtil;
import com.lordenix.listener.UserZoneClickListener;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseTabActivity{

	private StaggeredAdapter mAdapter = null;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Starts as a never-executed task whose status is PENDING, so the first AddItemToContainer
	 * call passes its RUNNING check; each request replaces it with a new task.
	 */
	private ContentTask task = new ContentTask(this, 2);
	private Boolean isHeaderShow = false;
	/**
	 * Number of entries in the latest successful response's result array; written on the worker
	 * thread in parseNewsJSON and read in onPostExecute to choose the empty view.
	 */
	private int resultLength = 0;
	private BroadcastReceiver dataReceiver;
	private LayoutInflater inflater;
	private CustomLinearLayoutB mAdapterView;
	private LinearLayout layout_comment_content1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_list);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initLongHead();
		btn_leftTop.setText("私信");
		btn_rightTop.setText("评论");
		
		// findViewById posts the first load, and because that post is queued behind onCreate,
		// setListener has already run when the load starts.
		findViewById();
		setListener();
		
	}
	
	private void AddItemToContainer(int pageindex, final int type) {
		// A request made while another runs is dropped, not queued, so only one task at a time
		// writes pageNo, pageCount and resultLength.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			pageNo = pageindex;
			loadingDialog.show();
			setMsg();
			StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/query_review_by_dynamic_id.htm");
			 try {
				urlCheck.append("?memberId=").append(getLoginMemberId())
						.append("&pageNo="+pageNo)
						.append("&queryType=2");
				// signKey is URL-encoded as UTF-8, which every Java platform supports, so the
				// empty catch does not run; sign is appended as stored.
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {
			}
			// type reaches onPostExecute: 1 for page-1 reloads, 2 for the first load and later
			// pages, and it chooses the flag given to setCustomAdapter.
			task = new ContentTask(this, type);
			task.execute(new String[] { urlCheck.toString() });
		}
	}
	
	private void setListener() {
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MainActivity.changeTo(2, MyMessageActivity.class, null);
			}
		});
		btn_rightTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mPullRefreshScrollView.setRefreshing();
			}
		});
	}

	public class StaggeredAdapter extends BaseAdapter {
		private JSONObject result;
		private boolean isReflesh = true;
		private Context mContext;
		private boolean hasReview = false;
		public StaggeredAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Relies on getCount having run first, since hasReview is set there; while it is false the
		 * row is null. An exception from a malformed entry is swallowed and also yields a null
		 * row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			try {
				if(!hasReview){
					return v;
				}
				v = getChatListView(result.getJSONArray("result").getJSONObject(position));
			} catch (Exception e) {
			}
			return v;
		}

		/**
		 * When result lacks the key, the JSONException path reports one item and clears hasReview,
		 * so getView returns null for it. Example: a response with three entries gives 3 and
		 * hasReview true.
		 */
		public int getCount() {
			int count = 1;
			try {
				hasReview = true;
				count = result.getJSONArray("result").length();
			} catch (JSONException e) {
				hasReview = false;
			}
			return count;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Replaces the whole data set, so the adapter holds only the most recent response's page.
		 */
		public void setResultDate(JSONObject json) {
			result = json;
		}
	}
	
	
	@Override
	protected void onStart() {
		// onStart can run again after onStop, so the earlier receiver is unregistered before the
		// new one is registered, keeping a single registration.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {	
            	// Reloads page 1 as a type-1 request only while NowActivity reports a name
            	// containing MyMessageActivity; otherwise the broadcast is ignored.
            	if (NowActivity.newInstance().getNowActivity().contains("MyMessageActivity")) {
            		AddItemToContainer(1, 1);
            	}
            }
        };
         
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.66yxq.Comment");
        registerReceiver(dataReceiver, filter); // 注册广播接收器
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private class ContentTask extends AsyncTask<String, Integer, List> {
		private Context mContext;
		private JSONObject json;
		private Integer mType;
		public ContentTask(Context context, int type) {
			mContext = context;
			mType = type;
		}

		@Override
		protected List doInBackground(String... params) {
			List content;
			try {
				content = (List) parseNewsJSON(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
				content = null;
			}
			return content;
		}

		@Override
		protected void onPostExecute(List result) {
			super.onPostExecute(result);
			// Example: pull-up moves pageNo from 2 to 3; if page 3 yields no json, pageNo returns
			// to 2.
			if ((json == null || json.length() < 1) && pageNo > 1) {
				// A later page that fails keeps the pages shown; the next pull asks for it again.
				pageNo--;
				mPullRefreshScrollView.onRefreshComplete();
				loadingDialog.dismiss();
				return;
			}
			// A first page with no parsed response (no connection, a fetch or parse error, or a
			// retCode other than 100) shows the empty layout instead of the list.
			if (json == null || json.length() < 1) {
				mPullRefreshScrollView.onRefreshComplete();
				layout_comment_content1.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				loadingDialog.dismiss();
				return;
			}
			// A successful response with an empty result array also shows the empty layout.
			if(resultLength == 0){
				mPullRefreshScrollView.onRefreshComplete();
				layout_comment_content1.setVisibility(View.VISIBLE);
				mPullRefreshScrollView.setVisibility(View.GONE);
				loadingDialog.dismiss();
				return;
			}
			mAdapter.setResultDate(json);
			mAdapter.notifyDataSetChanged();
			if (mType == 1) {
				mAdapterView.setCustomAdapter(mAdapter, true);
			}
			else if (mType == 2) {
				mAdapterView.setCustomAdapter(mAdapter, false);
			}
			layout_comment_content1.setVisibility(View.GONE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.onRefreshComplete();
			loadingDialog.dismiss();
		}

		@Override
		protected void onPreExecute() {
		}

		public List parseNewsJSON(String url) throws IOException {
			List jsonObject = null;
			String json = null;
			// Without a connection nothing is fetched and json stays null, which onPostExecute
			// treats as an empty result.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
					Log.d("CommentActivity", "json:" + json);
				} catch (Exception e) {
					Log.e("IOException is : ", e.toString());
				}
				if (json != null) {
					try{
						JSONObject jsonString = new JSONObject(json);
						// Only retCode 100 counts as success, and its pageCount bounds pull-up
						// paging. Any other code shows retMessage as a toast, posted to the UI
						// thread because this runs in doInBackground.
						String status = jsonString.getString("retCode");
						if("100".equals(status)){
							this.json = jsonString;
							pageCount = jsonString.getInt("pageCount");
							if(this.json != null && !this.json.isNull("result")){
								JSONArray array = this.json.getJSONArray("result");
								resultLength = array.length();
							}
						}else{
							final String retMessage = jsonString.getString("retMessage");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.show(mContext, retMessage);
								}
							});
						}
					}catch(JSONException e){
					}
				}
			}
			return jsonObject;
		}
	}
	
	protected View getChatListView(final JSONObject data) throws Exception {
		View v = inflater.inflate(R.layout.review_detail_, null);
		ImageView iv_member_header = (ImageView) v
				.findViewById(R.id.iv_member_header);
		ImageView iv_dynamic_icon = (ImageView) v
				.findViewById(R.id.iv_dynamic_icon);
		final LinearLayout rl_chat_detail = (LinearLayout) v
				.findViewById(R.id.rl_chat_detail);
		TextView tv_chat_member_name = (TextView) v
				.findViewById(R.id.tv_chat_member_name);
		tv_chat_member_name.setText(data.getString("memberName"));
		TextView tv_chat_content = (TextView) v
				.findViewById(R.id.tv_chat_content);
		// reviewType 2 gives a fixed text built from the member's name; any other value, with 0 as
		// the fallback, shows content with expressions converted to spans.
		if (StringUtils.getInt(data.get("reviewType"), 0) == 2) {
			tv_chat_content.setText(data.getString("memberName") + "给了你一个6");
		} else {
			SpannableString spannableString = FaceConversionUtil.getInstace()
					.getExpressionString(mContext, data.getString("content"));
			tv_chat_content.setText(spannableString);
		}
		TextView tv_chat_send_time = (TextView) v
				.findViewById(R.id.tv_chat_send_time);
		tv_chat_send_time.setText(TimeUtils.parseTime(data.getLong("reviewDate")));

		if (!StringUtils.isEmpty(data.getString("headerUrl"))) {
			loader.downloadImageSetView(
					ToolUtils.getHttpUrl(data.getString("headerUrl")),
					false, iv_member_header, 1.0f,
					150f, 150f);
		}
		// Only this branch makes the cover image visible, and the URL passes through getQNUrl with
		// argument 2.
		if (!StringUtils.isEmpty(data.getString("coverUrl"))) {
			loader.downloadImageSetView(
					ToolUtils.getQNUrl(
							ToolUtils.getHttpUrl(data.getString("coverUrl")),
							2), false, iv_dynamic_icon);
			iv_dynamic_icon.setVisibility(View.VISIBLE);
		}
		// The intent carries the logged-in member as memberId and the commenter as targetMemberId
		// and targetMemberName, plus the review and dynamic ids. A missing key throws
		// JSONException, which getView turns into a null row.
		final Intent intent = new Intent(getApplicationContext(),
				DynamicDetailActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putInt("memberId", getLoginMemberId());
		bundle.putInt("reviewId", data.getInt("reviewId"));
		bundle.putInt("targetMemberId", data.getInt("memberId"));
		bundle.putString("targetMemberName", data.getString("memberName"));
		bundle.putBoolean("isOpenKeybord", false);
		bundle.putInt("dynamicId", data.getInt("dynamicId"));
		intent.putExtras(bundle);
		rl_chat_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(intent);
			}
		});
		// Tapping the avatar goes through UserZoneClickListener with the commenter's memberId,
		// while tapping the row opens the dynamic detail.
		iv_member_header.setOnClickListener(UserZoneClickListener.newInstance(
				this, data.getInt("memberId"), false, iv_member_header));
		return v;
	}
	
	private void findViewById() {
		mAdapterView = (CustomLinearLayoutB) findViewById(R.id.custom_listview);

		mAdapter = new StaggeredAdapter(this);
		layout_comment_content1 = (LinearLayout) findViewById(R.id.layout_comment_content1);
		layout_comment_content1.setVisibility(View.GONE);

		// 滚动
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				isHeaderShow = false;
				// Pull-down always restarts from page 1 as a type-1 request.
				AddItemToContainer(1, 1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up requests the next page only while pageNo is below the last successful
				// pageCount; at the last page it just ends the refresh. Example: pageNo 2 with
				// pageCount 3 requests page 3.
				if (pageNo < pageCount) {
					pageNo++;
					AddItemToContainer(pageNo, 2);
				} else {
					mPullRefreshScrollView.onRefreshComplete();
				}
			}
		});
		mPullRefreshScrollView.getRefreshableView();
		// The first load is posted to the main thread's queue, so it runs after onCreate finishes,
		// using whatever pageNo holds then.
		final Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AddItemToContainer(pageNo, 2);

			}
		});
	}
	
	private void setMsg() {
		// Called before every request, so each load clears the new-message count and has
		// MainActivity update its counter.
		yxqAapplication.notification_ReceiveNewMessage_Nums = 0;
		MainActivity.updateNoticeCounter();
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Only a rightward swipe longer than FLING_MIN_DISTANCE acts, switching to
		// MyMessageActivity; a leftward one does nothing. Returning false leaves the fling
		// unconsumed.
		if ((e1.getX() - e2.getX()) > FLING_MIN_DISTANCE) {// 向左滑
		} else if ((e2.getX() - e1.getX()) > FLING_MIN_DISTANCE) {// 向右滑
			MainActivity.changeTo(2, MyMessageActivity.class, null);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the receiver registered in onStart.
		if (dataReceiver != null) {
			unregisterReceiver(dataReceiver);
		}
		super.onDestroy();
	}
}
