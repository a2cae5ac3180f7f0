/*
 * Shows the list of members that a given member follows, loaded page by page from a gateway,
 * sorted by pinyin and narrowed by a name search. onCreate reads the member id, wires the search
 * box, pull-to-refresh and item taps, then posts the first load. AddItemToContainer and filterData
 * build a request URL into servseUrl and start a GetDataTask. Its background step,
 * getDatasForPull, parses the JSON into the shared SourceDateList, and its UI step sorts that list
 * and binds or refreshes the SortAdapter. The paging flags pageNo, isLast and isRefresh are set
 * before each task starts because the task reads them.
 */
package com.lordenix.activity.attention;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseTabActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.funs.FunsActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.android.R;
import com.lordenix.util.SPUtils;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.ClearEditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendOtherActivity extends BaseTabActivity{
	protected LinearLayout layout_attention_main;
	protected FrameLayout layout_attention_content;
	protected LinearLayout layout_attention_content1;
	protected Button btn_attention_no_item;

	private ImageView img_attention_search;
	private ClearEditText mClearEditText;
	/**
	 * Holds every member loaded so far. getDatasForPull replaces or appends to it on the
	 * background thread, and onPostExecute sorts and displays it on the UI thread.
	 */
	private List<SortModel> SourceDateList;
	private List<SortModel> filterDateList;
	private PullToRefreshListView mPullRefreshListView;
	private SortAdapter adapter;
	private com.lordenix.activity.attention.SideBar sideBar;
	private TextView dialog;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据类

	private ImageView mBack;
	private String memberName;
	private String servseUrl;
	private String headerUrl;
	private String sortString;
	private Object gestureDetector;
	private PullToRefreshListView sortListView;
	private int urlType = 0;//0:关注列表，1：通过接口过滤 
	/**
	 * Set once a pull-up finds pageNo already at pageCount. getDatasForPull then returns the
	 * current list without making a request.
	 */
	private boolean isLast = false;
	/**
	 * True for a load from page 1, which makes onPostExecute build a new adapter; false for a
	 * pull-up, which only updates the existing adapter.
	 */
	private Boolean isRefresh = false;
	private int currentPage = 0;
	GetDataTask task = new GetDataTask();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_other);
		Intent intent  = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle!=null){
			// A missing or non-positive extra leaves the inherited memberId unchanged, so the list
			// falls back to whatever member the base class already holds.
			int mMemberId = bundle.getInt("memberId");
			if(mMemberId>0){
				memberId = mMemberId;
			}
		}
		initHead();
		top_head.setText("关注列表");
		layout_attention_main = (LinearLayout)findViewById(R.id.layout_attention_main);
		layout_attention_content = (FrameLayout)findViewById(R.id.layout_attention_content);
		layout_attention_content1 = (LinearLayout)findViewById(R.id.layout_attention_content1);
		btn_attention_no_item = (Button)findViewById(R.id.btn_attention_no_item);
		img_attention_search = (ImageView)findViewById(R.id.img_attention_search);
		mClearEditText = (ClearEditText) findViewById(R.id.attention_filter_edit);
		mBack = (ImageButton)findViewById(R.id.btn_dlhead_top);
		layout_attention_content1.setVisibility(View.GONE);
		layout_attention_content.setVisibility(View.VISIBLE);
		mClearEditText.clearFocus();
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every keystroke. An empty box reloads the full list, and any other text
				// queries the server by name.
				filterData(s.toString().trim());
					if(s.length() == 0){
						img_attention_search.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);  
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Hides the search icon while text is being edited; onTextChanged shows it again
				// once the box is empty.
				img_attention_search.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		top_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.country_lvcountry);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				AddItemToContainer(currentPage,1);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				AddItemToContainer(currentPage,2);
			}
		});
		
		// Posting defers the first load until onCreate has returned, so pinyinComparator and the
		// other fields assigned later in this method are set before any result is sorted.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				AddItemToContainer(currentPage,1);
			}
		});
		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		this.registerForContextMenu(actualListView);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext,UserZoneActivity.class);
				intent.putExtra("fetchDateUrl", "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				// Passes the tapped row's member id to the profile screen, looked up through the
				// adapter by the click position.
				intent.putExtra("memberId",((SortModel)adapter.getItem(position)).getMemberId());
				startActivity(intent);
			}
		});
			
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
	}

	/**
	 * 加载关注列表
	 * 
	 * @param type 1：代表从开始刷新；2：代表上拉加载下一页
	 */
	private void AddItemToContainer(int pageindex,int type) {
		if(task.getStatus()!=AsyncTask.Status.RUNNING){
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/member_attention_list.htm");
			urlCheck.append("?memberId="+memberId);
			try {
				urlCheck.append("&signKey="+URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
				urlCheck.append("&sign="+SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {}
			
			servseUrl = urlCheck.toString();
			// Example of a pull-up: with pageNo 2 and pageCount 3, pageNo becomes 3 and
			// "&pageNo=3" is appended. On the next pull-up, 3 is not below 3, so isLast becomes
			// true and the URL carries no page number. If no page count has arrived yet, neither
			// branch runs.
			if(type == 2){
				if(pageCount!=null){
					if(pageNo <  pageCount){
						pageNo = pageNo + 1;
						servseUrl = servseUrl + "&pageNo=" + pageNo;
					}else{
						isLast = true;
					}
				}
				isRefresh = false;
			}else{
				// A fresh load starts again from page 1 and clears isLast. The URL has no pageNo
				// parameter, so getDatasForPull discards the old list.
				pageNo = 1;
				isLast = false;
				isRefresh = true;
			}
			new GetDataTask().execute(new Void[]{});
		}
	}

	private void initViews() {
		// Swaps the list area for the empty-state panel; its button opens FindFriendActivity.
		layout_attention_content.setVisibility(View.GONE);
		layout_attention_content1.setVisibility(View.VISIBLE);
		btn_attention_no_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent();
				intent.setClass(mContext, FindFriendActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SortModel>();
		if(layout_attention_content.getVisibility()!=View.VISIBLE){
			layout_attention_content.setVisibility(View.VISIBLE);
			layout_attention_content1.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(filterStr)) {
			// Emptying the list before the reload means the full list is rebuilt from the first
			// page, not mixed with the search results.
			if(SourceDateList!=null){
				SourceDateList.clear();
			}
			urlType = 0;
			AddItemToContainer(currentPage,1);
			InputMethodManager imm  = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			if(task.getStatus()!=AsyncTask.Status.RUNNING){
				StringBuffer urlCheck = new StringBuffer("http://api.example:8075/gateway-web/query_member_attention_list.htm");
				// The search text is URL-encoded as UTF-8, so spaces and Chinese characters
				// survive in the query string. isRefresh is not touched here, so the result is
				// shown through whichever adapter path the last AddItemToContainer call selected.
				urlCheck.append("?memberId="+memberId).append("&memberName=");
				try {
					urlCheck.append(URLEncoder.encode(filterStr, "utf-8"));
					urlCheck.append("&signKey="+URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
					urlCheck.append("&sign="+SPUtils.get(mContext, "sign", "").toString());
				} catch (UnsupportedEncodingException e) {}
				
				servseUrl = urlCheck.toString();
				isLast = false;
				new GetDataTask().execute(new Void[]{});
			}
			// Marks the list as search results, so onPostExecute shows an empty result as an empty
			// list rather than the empty-state panel.
			urlType = 1;
			filterDateList.clear();
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<SortModel>> {
		@Override
		protected List<SortModel> doInBackground(Void... params) {
			// If the request throws, the task falls back to whatever SourceDateList already holds,
			// and the screen shows the previous data.
			List<SortModel> date = null;
			    try {
					date = getDatasForPull(servseUrl);
				} catch (Exception e) {
					e.getStackTrace();
					date = SourceDateList;
				}
			return date;
		}
		@Override
		protected void onPostExecute(List<SortModel> result) {
			// Works from the shared SourceDateList, which getDatasForPull has filled by this
			// point, and sorts it in place by sort letter before display.
			if(SourceDateList.size()>0){
				Collections.sort(SourceDateList, pinyinComparator);
				if(isRefresh){
					adapter = new SortAdapter(mContext, SourceDateList,getLoginMemberId(),getSign(),getSignKey(),loader);
					mPullRefreshListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}else{
					adapter.updateListView(SourceDateList);
				}
			}else if(urlType==0){
				initViews();
			}else if(adapter != null){
				adapter.updateListView(SourceDateList);
			}
			// Runs on every path, so the pull indicator and loading dialog are always closed after
			// a load.
			mPullRefreshListView.onRefreshComplete();
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 为ListView填充数据
	 */
	public List<SortModel> getDatasForPull(String url) throws IOException {
		if(isLast){
			return SourceDateList;
		}else{
			// URLs without "pageNo=" (page 1 and name searches) start a new list; paged URLs
			// append to the existing one.
			if((url.indexOf("pageNo=")<1)){
				SourceDateList = new ArrayList<SortModel>();
			}
			if(SourceDateList==null){
				SourceDateList = new ArrayList<SortModel>();
			}
			String json = "";
			// Without a connection, json stays "". Parsing it throws JSONException, which is
			// caught below, so the current list is returned unchanged.
			if (Helper.checkConnection(mContext)) {
				try {
					json = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return SourceDateList;
				}
			}
			if(json!=null){
				try {
					JSONObject jsonString = new JSONObject(json);
					String status = jsonString.getString("retCode");
					// Rows are parsed only when retCode equals "100"; any other code shows the
					// server's retMessage as a toast and adds nothing.
					if("100".equals(status)){
						JSONArray dynamicJson = jsonString.getJSONArray("result");
						for (int i = 0; i < dynamicJson.length(); i ++) {
							JSONObject newsInfoLeftObject = dynamicJson.getJSONObject(i);
							SortModel sortModel = new SortModel();
							// Null JSON fields fall back to 0 or "", so a row with missing fields
							// is still added.
							sortModel.setMemberId(newsInfoLeftObject.isNull("memberId")?0:newsInfoLeftObject.getInt("memberId"));
							sortModel.setName(newsInfoLeftObject.isNull("memberName")?"":newsInfoLeftObject.getString("memberName"));
							sortString = newsInfoLeftObject.isNull("firstLetter")?"":newsInfoLeftObject.getString("firstLetter");
							
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortModel.setSortLetters(sortString.toUpperCase());
							} else {
								sortModel.setSortLetters("#");
							}
							sortModel.setAttentionType(newsInfoLeftObject.isNull("attentionType")?0:newsInfoLeftObject.getInt("attentionType"));
							headerUrl = newsInfoLeftObject.isNull("headerUrl")?"":newsInfoLeftObject.getString("headerUrl");
							headerUrl = ToolUtils.getHttpUrl(headerUrl);
							sortModel.setBitHeader(headerUrl);
							SourceDateList.add(sortModel);
						}
						// The server's pageCount is stored for AddItemToContainer, which uses it
						// to decide whether another page exists.
						pageCount = jsonString.getInt("pageCount");
					}else{
						ToastUtil.show(mContext, jsonString.getString("retMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return SourceDateList;
		}
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A leftward swipe longer than FLING_MIN_DISTANCE switches to the FunsActivity tab. A
		// rightward swipe does nothing, and false is returned either way.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			MainActivity.changeTo(1, FunsActivity.class, null);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
		}
		
		return false;
	}
}
