/*
 * Shows the members that a given member follows, fetched page by page from a gateway endpoint and
 * sorted by first letter, with a search box that switches to a name-search endpoint. onCreate
 * wires the pull-to-refresh list, search field and header buttons, then posts the first load.
 * AddItemToContainer and filterData write the request URL into the shared servseUrl field and
 * start a GetDataTask, whose background step runs getDatasForPull to parse JSON into the shared
 * SourceDateList. Its UI step sorts that list and binds or refreshes a SortAdapter. The flags
 * isLast, isRefresh and urlType are set before each task starts and decide whether the list is
 * skipped, replaced, appended, or swapped for the empty-state view.
 */
package com.lordenix.activity.attention;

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
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendActivity extends BaseTabActivity {
	private PullToRefreshListView mPullRefreshListView;
	private List<SortModel> filterDateList;
	private ClearEditText mClearEditText;
    protected Button btn_attention_no_item;
	private ImageView img_attention_search;
	private SortAdapter adapter;
	private PullToRefreshListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	/**
	 * The one list shared by parsing and display: getDatasForPull replaces it when the URL carries
	 * no pageNo and appends to it when it does.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Written just before each GetDataTask is started and read by doInBackground, so it must be
	 * set before execute is called.
	 */
	private String servseUrl;
	/**
	 * 0 while showing the attention list and 1 after a search; onPostExecute shows the empty-state
	 * view only when this is 0.
	 */
	private int urlType = 0;
	private String memberName;
	protected LinearLayout layout_attention_main;
	protected LinearLayout layout_attention_content1;
	protected FrameLayout layout_attention_content;
	/**
	 * Once true, getDatasForPull returns the current list without making a request, until a
	 * refresh or a search sets it back to false.
	 */
	private boolean isLast =false;
	/**
	 * True makes onPostExecute build a new adapter; false makes it update the existing adapter in
	 * place.
	 */
	private Boolean isRefresh =false;
	
	 private CharacterParser characterParser;
	 private PinyinComparator pinyinComparator;
	 /**
	  * Maps each sort letter to the last name parsed under it, and non-letter names go under "z".
	  */
	 private HashMap<String, String> lettersDivider = new HashMap<String, String>();

	 private String sortString;
	 private String headerUrl;
	 private String[] sortLetters;
	
	//分页
	private int currentPage = 0;
	GetDataTask task =new GetDataTask();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.mContext = this;
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.attention);
		
		Intent intent=this.getIntent();
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
			// The extra only replaces memberId when it is positive, so a missing or zero extra
			// keeps the existing value.
			int mMemberId=bundle.getInt("memberId");
			if(mMemberId>0){
				memberId=mMemberId;
			}
		}
		
		
		initLongHead();
		btn_leftTop.setText("关注");
		btn_rightTop.setText("粉丝");
		btn_rightTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.changeTo(1, FunsActivity.class, null);
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.country_lvcountry);
		layout_attention_main = (LinearLayout) findViewById(R.id.layout_attention_main);
		layout_attention_content = (FrameLayout) findViewById(R.id.layout_attention_content);// 第一个显示界面
		layout_attention_content1 = (LinearLayout) findViewById(R.id.layout_attention_content1); //没有数据 显示界面
		btn_attention_no_item=(Button) this.findViewById(R.id.btn_attention_no_item);
		img_attention_search = (ImageView) findViewById(R.id.img_attention_search);
		mClearEditText = (ClearEditText) findViewById(R.id.attention_filter_edit);
		layout_attention_content1.setVisibility(View.GONE);
		layout_attention_content.setVisibility(View.VISIBLE);
		// 设置不获得焦点
		mClearEditText.clearFocus();
		// Every edit re-runs filterData. Clearing the field brings back the search icon and hides
		// the keyboard.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString().trim());
				if(s.length()==0){
					img_attention_search.setVisibility (View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   
					imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The icon is hidden before every change and shown again only when the text
				// becomes empty.
				img_attention_search.setVisibility (View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 下拉刷新
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新下拉label
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Type 1 resets pageNo to 1 and marks the result as a refresh, so the list
						// is rebuilt from the first page.
						AddItemToContainer(currentPage, 1);
					}
					// 上拉加载
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// 更新上拉label
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// 上拉刷新
						refreshView.getLoadingLayoutProxy()
								.setReleaseLabel("加载更多…");
						// Type 2 asks for the page after pageNo, and the results are appended to
						// the current list.
						AddItemToContainer(currentPage, 2);
					}
				});
		// 进入页面后立即加载第一页数据
		final Handler handler = new Handler();
		// Posting to the main looper runs the first load after onCreate returns, by which point
		// pinyinComparator, which onPostExecute sorts with, has been assigned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AddItemToContainer(currentPage, 1);
			}
		});
		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// 需要在长按菜单中展现的listview
		this.registerForContextMenu(actualListView);
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				intent.setClass(mContext, UserZoneActivity.class);
				intent.putExtra("fetchDateUrl", "http://api.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				intent.putExtra("memberId",((SortModel) adapter.getItem(position)).getMemberId());
				startActivity(intent);
			}
		});

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();
		
		btn_leftTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting the refresh programmatically fires onPullDownToRefresh, which reloads
				// page 1.
				mPullRefreshListView.setRefreshing();
			}
		});

	}
	
	 /**
	  * Builds the list URL from memberId plus the stored signKey (URL-encoded) and sign. For
	  * example, with type 2, pageNo 2 and pageCount 3, pageNo becomes 3 and "&pageNo=3" is
	  * appended. With pageNo 3 and pageCount 3, isLast is set instead, so the task returns the
	  * current list unchanged. If pageCount is still null, no pageNo is added, and getDatasForPull
	  * rebuilds from the first page.
	  */
	 private void AddItemToContainer(int pageindex, int type) {
	        if (task.getStatus() != AsyncTask.Status.RUNNING) {
	            loadingDialog.show();
	            StringBuffer urlCheck = new StringBuffer();
	            urlCheck.append("http://api.example:8075/gateway-web/member_attention_list.htm");
	            urlCheck.append("?memberId=" + memberId);
	            try {
					// An encoding exception is swallowed, and the URL then goes out without the
					// remaining sign parameters.
					urlCheck.append("&signKey=" + URLEncoder.encode( SPUtils.get(mContext, "signKey", "").toString(),"utf-8"));
					urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
				} catch (UnsupportedEncodingException e) {
				}
	            servseUrl = urlCheck.toString();

	            if (type == 2){
	            	if(pageCount != null){
	            		if(pageNo.intValue()<pageCount.intValue()){
		            		pageNo++;
		                    servseUrl = servseUrl +"&pageNo="+pageNo;
	            		}else{
	            			isLast=true;
	            		}
	            	}
	                isRefresh =false;
	            }else{
	            	pageNo = 1;
	            	isLast=false;
	            	isRefresh =true;
	            }
	            new GetDataTask().execute();
	        }
	    }

	/**
	 * Swaps the list for the "no items" layout, whose button opens FindFriendActivity.
	 */
	private void initViews() {
		layout_attention_content.setVisibility(View.GONE);
		layout_attention_content1.setVisibility(View.VISIBLE);
		btn_attention_no_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,FindFriendActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * An empty filter clears the list and reloads the plain attention list from page 1. Any other
	 * text queries the search endpoint by member name.
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SortModel>();

		// Any filter action brings the list back if the empty-state layout was showing.
		if(layout_attention_content.getVisibility() != View.VISIBLE){
			this.layout_attention_content.setVisibility(View.VISIBLE);
			this.layout_attention_content1.setVisibility(View.GONE);
		}

		if (TextUtils.isEmpty(filterStr)) {
			if(SourceDateList!=null)
			SourceDateList.clear();
			
			urlType = 0;
			AddItemToContainer(currentPage, 1);
			InputMethodManager imm = (InputMethodManager) this.getSystemService (this.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			
		} else {
			//搜索好友
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
	            
	            StringBuffer urlCheck = new StringBuffer();
	            urlCheck.append("http://api.example:8075/gateway-web/query_member_attention_list.htm");
	            urlCheck.append("?memberId=" + memberId);
	            try {
	           		urlCheck.append("&memberName=" + URLEncoder.encode(filterStr, "utf-8"));
					urlCheck.append("&signKey=" + URLEncoder.encode( SPUtils.get(mContext, "signKey", "").toString(),"utf-8"));
					urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
				} catch (UnsupportedEncodingException e) {
				}
	            servseUrl = urlCheck.toString();
				// Resetting isLast stops getDatasForPull from short-circuiting. The search URL has
				// no pageNo, so the list is rebuilt rather than appended to.
				isLast = false;
				new GetDataTask().execute();
	        }
		// This is set after the task is started, but onPostExecute runs later on the UI thread, so
		// it sees 1 for search results.
		urlType = 1;
		filterDateList.clear();
		}

	}

	
	/**
	 * Runs on the background thread and always returns SourceDateList itself, so the caller and
	 * onPostExecute see the same object.
	 */
	public List<SortModel> getDatasForPull(String url) throws IOException{
		if(isLast){
			return SourceDateList;
		}
		// "pageNo=" can never be at index 0 of a full URL, so a result below 1 means the parameter
		// is absent and a fresh list is started.
		if(url.indexOf("pageNo=") <1){
			SourceDateList = new ArrayList<SortModel>();
		}
		if (SourceDateList == null) {
			SourceDateList = new ArrayList<SortModel>();
		}
			String result="";
			JSONObject jsonString;
			// Without a connection, result stays "" and the JSONObject constructor throws. That
			// JSONException is caught below, so the list comes back empty for a first-page load.
			if(Helper.checkConnection(mContext)){
				try {
					result = Helper.getStringFromUrl(url);
				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					return SourceDateList;
				} 
			}
			
			if(result!=null){
				try {
					jsonString = new JSONObject(result);
					String status=jsonString.getString("retCode");
					// Only retCode "100" is treated as success. Otherwise the server's retMessage
					// is shown.
					if("100".equals(status)){
						JSONArray dynamicJson=jsonString.getJSONArray("result") ;
						for (int i = 0; i < dynamicJson.length(); i++) {
							JSONObject newsInfoLeftObject = dynamicJson
									.getJSONObject(i);
							SortModel sortModel = new SortModel();
							sortModel.setMemberId(newsInfoLeftObject.isNull("memberId")? 0 :newsInfoLeftObject.getInt("memberId"));
							sortModel.setName(newsInfoLeftObject.isNull("memberName")? "": newsInfoLeftObject.getString("memberName"));
							
							sortString = newsInfoLeftObject.isNull("firstLetter")? "" :newsInfoLeftObject.getString("firstLetter");
							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								sortModel.setSortLetters(sortString.toUpperCase());
								lettersDivider.put(sortModel.getSortLetters(),
										sortModel.getName());
							} else {
								sortModel.setSortLetters("#");
								lettersDivider.put("z", sortModel.getName());
							}
							
							sortModel.setAttentionType(newsInfoLeftObject.isNull("attentionType") ? 0: newsInfoLeftObject.getInt("attentionType"));
					
							headerUrl = newsInfoLeftObject.isNull("headerUrl") ? "": newsInfoLeftObject.getString("headerUrl");
							headerUrl=ToolUtils.getHttpUrl(headerUrl);
							sortModel.setBitHeader(headerUrl);
							SourceDateList.add(sortModel);
						}
						// pageCount only changes on a successful response. If the key is missing,
						// the exception is caught after the items were already added.
						pageCount=jsonString.getInt("pageCount");
					}else{
						ToastUtil.show(mContext, jsonString.getString("retMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		return SourceDateList;
	}
	
	
	
	
	/**
	 * A leftward swipe longer than FLING_MIN_DISTANCE switches to the fans tab, the same as the
	 * right header button.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			MainActivity.changeTo(1,FunsActivity.class,null);
		}
		return false;
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, List<SortModel> > {
		@Override
		protected List<SortModel> doInBackground(Void... params) {
			try {
				return getDatasForPull(servseUrl);
			} catch (Exception e) {
				Log.e("FriendActivity", "load data failed", e);
			}
			return SourceDateList;
		}

		@Override
		protected void onPostExecute(List<SortModel> result) {
			
				// Reads SourceDateList directly; that is the same object doInBackground returns in
				// every path.
				if (SourceDateList.size() > 0) {
					 Collections.sort(SourceDateList, pinyinComparator);
					 if(isRefresh){
						 adapter = new SortAdapter(mContext, SourceDateList, getLoginMemberId(), getSign(), getSignKey(), loader);
						 mPullRefreshListView.setAdapter(adapter);
						 adapter.notifyDataSetChanged();
					 }else{
						 adapter.updateListView(SourceDateList);
					 }
				}else if(urlType == 0){
					initViews();
				}else if(adapter != null){
					adapter.updateListView(SourceDateList);
				}
			// Runs in every branch, so the pull indicator and the loading dialog are always
			// dismissed after a load.
			mPullRefreshListView.onRefreshComplete();
			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}
}
