/*
 * Shows the current member's fans as a pinyin-sorted, pull-to-refresh list, with a search box that
 * queries the member's attention list by name instead. Both paths build a signed gateway URL into
 * servseUrl and start a GetDataTask. Its background step, getDatasForPull, fetches the JSON and
 * fills the shared SourceDateList, and its post step sorts that list and either rebuilds or
 * updates the SortAdapter. Paging state lives in pageNo, pageCount, isLast and isRefresh:
 * AddItemToContainer sets it before each task, and getDatasForPull and onPostExecute read it
 * afterwards. The left header button and a rightward fling switch the tab to FriendActivity.
 */
package com.lordenix.activity.funs;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordenix.Helper;
import com.lordenix.activity.BaseTabActivity;
import com.lordenix.activity.MainActivity;
import com.lordenix.activity.attention.CharacterParser;
import com.lordenix.activity.attention.FriendActivity;
import com.lordenix.activity.attention.PinyinComparator;
import com.lordenix.activity.attention.SideBar;
import com.lordenix.activity.attention.SortAdapter;
import com.lordenix.activity.attention.SortModel;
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

public class FunsActivity extends BaseTabActivity{

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	private ClearEditText mClearEditText;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView img_funs_search;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Shared between the UI thread and GetDataTask's background step; getDatasForPull replaces it
	 * on every load whose URL has no pageNo parameter and appends to it when a page number is
	 * requested.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * URL for the next GetDataTask, written by filterData or AddItemToContainer just before the
	 * task starts and read in doInBackground.
	 */
	private String servseUrl;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	private String sortString;
	private String headerUrl;
	private String[] sortLetters;
	private LinearLayout layout_fun_content1,ll_tx;
	private FrameLayout funs_list_layout;
	/**
	 * 0 while showing the fan list and 1 after a non-empty search; onPostExecute shows the
	 * empty-content layout for an empty result only when this is 0.
	 */
	private int urlType;
	
	/**
	 * True for search loads, so getDatasForPull keeps each entry's attentionType as sent, while
	 * fan-list loads force it to 2 or 3.
	 */
	private boolean isFind=false;
	/**
	 * Maps each sort letter, or "z" for entries filed under "#", to the name of the last entry
	 * parsed with that letter, since put overwrites earlier names.
	 */
	private HashMap<String, String> lettersDivider = new HashMap<String, String>();
	private int currentPage = 0;
	/**
	 * When true, getDatasForPull returns the current list without a request; it is set once a
	 * pull-up finds pageNo already at pageCount.
	 */
	private boolean isLast = false;
	/**
	 * True for loads that start over at page 1, so onPostExecute builds a fresh adapter instead of
	 * updating the old one.
	 */
	private Boolean isRefresh = false;
	/**
	 * Only its status is checked before loads; each load itself runs on a new GetDataTask
	 * instance.
	 */
	GetDataTask task = new GetDataTask();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext=this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funs);
		initLongHead();
		btn_leftTop.setText("关注");
		btn_rightTop.setText("粉丝");
		btn_leftTop.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.changeTo(1, FriendActivity.class, null);
			}
		});
		mPullRefreshListView = (PullToRefreshListView) this.findViewById(R.id.funs_list);
		//刷新按钮
		btn_rightTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Puts the pull-to-refresh list into its refreshing state; the reload itself comes
				// from the refresh listener registered below.
				mPullRefreshListView.setRefreshing();
			}
		});
		img_funs_search= (ImageView) findViewById(R.id.img_funs_search);
		mClearEditText = (ClearEditText) findViewById(R.id.funs_filter_edit);
		ll_tx=(LinearLayout) findViewById(R.id.ll_tx);
		funs_list_layout=(FrameLayout) findViewById(R.id.funs_list_layout);
		layout_fun_content1=(LinearLayout) findViewById(R.id.layout_fun_content1);
		
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString().trim());
				// When the box is emptied, the search icon returns and the keyboard is hidden;
				// beforeTextChanged hides the icon on every edit, so this is the only place it is
				// shown again.
				if(s.length()==0){
					img_funs_search.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				img_funs_search.setVisibility(View.INVISIBLE);
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		layout_fun_content1.setVisibility(View.GONE);
		funs_list_layout.setVisibility(View.VISIBLE);
		mClearEditText.clearFocus();
		
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Type 1 reloads from page 1 and replaces the list.
				AddItemToContainer(currentPage,1);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), 
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Type 2 asks for the page after pageNo and appends it, or marks the list complete
				// once pageCount is reached.
				AddItemToContainer(currentPage,2);		
			}			
		});
		// Posted to the main thread's queue, so the first load runs after onCreate returns, by
		// which time pinyinComparator below is set for the sort in onPostExecute.
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				AddItemToContainer(currentPage,1);
			}
		});
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserZoneActivity.class);
				intent.putExtra("fetchDateUrl", "http://gateway.example:8075/gateway-web/queryMemberDynamicInfo.htm");
				// Opens the clicked member's zone, passing that member's id and the dynamic-info
				// URL.
				intent.putExtra("memberId", ((SortModel)adapter.getItem(position)).getMemberId());
				startActivity(intent);
			}
		});
		
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}
	
	private void initViews() {
		funs_list_layout.setVisibility(View.GONE);
		layout_fun_content1.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Typing always brings the list back into view, even if an empty result had switched to
		// the empty-content layout.
		if(funs_list_layout.getVisibility()!= View.VISIBLE){
			funs_list_layout.setVisibility(View.VISIBLE);
			layout_fun_content1.setVisibility(View.GONE);
		}

		// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
		if (TextUtils.isEmpty(filterStr)) {
			// An empty filter clears the list and reloads the fans from page 1, and resets urlType
			// so an empty result shows the empty layout again.
			if(SourceDateList!=null)
				SourceDateList.clear();
			urlType = 0;
			AddItemToContainer(currentPage,1);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {	
			if (task.getStatus() != Status.RUNNING) {
				// A non-empty filter searches the attention list by name; the name and signKey are
				// URL-encoded while sign is appended as stored. isLast is cleared so
				// getDatasForPull does not return early, and since the URL has no pageNo the
				// results replace the list.
				StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/query_member_attention_list.htm");
				urlCheck.append("?memberId=" + memberId);
				try {
					urlCheck.append("&memberName=" + URLEncoder.encode(filterStr, "utf-8"));
					urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
					urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
				} catch (UnsupportedEncodingException e) {

				}
				servseUrl = urlCheck.toString();	
				isLast = false;
				isFind=true;
				new GetDataTask().execute();
			}
			// urlType becomes 1 even when no task was started.
			urlType=1;
		}
	}

	/**
	 * 为ListView填充数据
	 */
	private void AddItemToContainer(int pageindex,int type) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The member comes from the launching intent when it carries a positive memberId,
		// otherwise from the logged-in member; without extras, memberId keeps its current value.
		if (bundle != null) {
			int mMemberId = bundle.getInt("memberId");
			if (mMemberId > 0) {
				memberId = mMemberId;
			}else{
				memberId = getLoginMemberId();
			}
		}
		if(task.getStatus() != Status.RUNNING){	
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/member_funs_list.htm");
			urlCheck.append("?memberId=" + memberId);
			try {
				urlCheck.append("&signKey=" + URLEncoder.encode(SPUtils.get(mContext, "signKey", "").toString(), "utf-8"));
				urlCheck.append("&sign=" + SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {

			}
			servseUrl = urlCheck.toString();

			// Example: with pageNo 2 and pageCount 3, a pull-up requests pageNo=3. The next
			// pull-up finds 3 not below 3 and sets isLast, so the task returns the list unchanged.
			// Before any pageCount is known, no pageNo is added and the load replaces the list.
			if (type==2) {
			   if (pageCount != null) {
				if (pageNo < pageCount) {
					pageNo = pageNo + 1;
					servseUrl = servseUrl + "&pageNo=" + pageNo;
				}else {
                    isLast = true;
				}
			}
			   isRefresh=false;
			}else {
				// Any other type resets to page 1 without a pageNo parameter, so getDatasForPull
				// starts a new list and onPostExecute builds a new adapter.
				pageNo=1;
				isLast=false;
				isRefresh=true;
			}
		// Fan-list loads clear isFind so their attention types are normalised during parsing.
		isFind=false;
		new GetDataTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}		
	 /*
	  * 处理加载最新数据和加载更多数据
	  */
	private class GetDataTask extends AsyncTask<Void, Void, List<SortModel>> {

        @Override
        protected List<SortModel> doInBackground(Void... params) {
            // Any failure in the fetch becomes a null result, which onPostExecute reports with a
            // toast; the list may still hold earlier or partly parsed entries.
            List<SortModel> tempList = null;
            try {
                tempList = getDatasForPull(servseUrl);
            } catch (Exception e) {
                Log.e("FunsActivity", "load failed", e);
                tempList = null;
            }
            return tempList;
        }

        @Override
        protected void onPostExecute(List<SortModel> result) {
			if (result == null) {
				ToastUtil.show(mContext, "加载失败");
			}
			// The list is sorted by pinyin after every load, including appended pages, so new
			// entries fall into letter order rather than staying at the end.
			if (SourceDateList.size() > 0) {
				Collections.sort(SourceDateList, pinyinComparator);
				if (isRefresh || adapter == null) {
					adapter = new SortAdapter(mContext, SourceDateList, getLoginMemberId(), getSign(), getSignKey(),loader);
					mPullRefreshListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter.updateListView(SourceDateList);				
				}
			}else if (urlType==0) {
				initViews();
			}else if (adapter != null) {
				adapter.updateListView(SourceDateList);
			}			
			// The refresh indicator and loading dialog are closed in every case, including
			// failures.
			mPullRefreshListView.onRefreshComplete();
			loadingDialog.dismiss();
            super.onPostExecute(result);
        }
    }
	 
	 @Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { 
	       // Only a rightward fling, with e2 more than FLING_MIN_DISTANCE to the right of e1,
	       // switches to the attention tab; leftward flings do nothing, and false is returned
	       // either way.
	       if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE){
			   
		   }else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE){
               MainActivity.changeTo(1, FriendActivity.class, null);
           }
			return false;
		}
	 
	public List<SortModel> getDatasForPull(String servseUrl) throws IOException {	
		if (isLast) {
			return SourceDateList;
		}
		// indexOf returns -1 when the URL has no page number, so every first-page or search load
		// starts a new list while paged loads append to the existing one.
		if (servseUrl.indexOf("pageNo=") < 1) {
			SourceDateList = new ArrayList<SortModel>();
		}
		if (SourceDateList == null) {
			SourceDateList = new ArrayList<SortModel>();
		}
		String jsonString = "";
		// Without a connection no request is made and jsonString stays empty, which the JSON
		// parser rejects; that JSONException is caught below and the current list is returned.
		if (Helper.checkConnection(mContext))
			try {
				jsonString = Helper.getStringFromUrl(servseUrl);
			} catch (IOException ie) {
				Log.e("IOException is : ", ie.toString());
				ie.printStackTrace();
				return SourceDateList;
			}
		if (jsonString != null) {
			try {
				JSONObject obsJson = new JSONObject(jsonString);
				String retCode = obsJson.getString("retCode");
				// Only retCode "100" counts as success; any other code shows retMessage and leaves
				// the list as it was.
				if ("100".equals(retCode)) {
					JSONArray newsObj = obsJson.getJSONArray("result");
					for (int i = 0; i < newsObj.length(); i++) {
						JSONObject newsInfoLeftObject = newsObj.getJSONObject(i);
						SortModel sortModel = new SortModel();
						int attentionType=0;
						int memberId = newsInfoLeftObject.isNull("memberId") ? 0 : newsInfoLeftObject.getInt("memberId");
						String memberName = newsInfoLeftObject.isNull("memberName") ? "" : newsInfoLeftObject.getString("memberName");
						sortModel.setMemberId(memberId);// 用户id
						sortModel.setName(memberName);
						// 取首字母
						sortString = newsInfoLeftObject.isNull("firstLetter") ? "" : newsInfoLeftObject.getString("firstLetter");
						// Only a single uppercase letter A–Z becomes the sort letter; anything
						// else, such as a missing firstLetter or a lowercase letter, files the
						// entry under "#".
						if (sortString.matches("[A-Z]")) {
							sortModel.setSortLetters(sortString.toUpperCase());
							lettersDivider.put(sortModel.getSortLetters(), sortModel.getName());
						} else {
							sortModel.setSortLetters("#");
							lettersDivider.put("z", sortModel.getName());
						}
						if (newsInfoLeftObject.isNull("attentionType")) {
							attentionType = 0;
						}else {
							attentionType=newsInfoLeftObject.getInt("attentionType");
						}
						// On the fan list, each entry gets type 3 if the server sent 3 and type 2
						// otherwise; search results keep the server's value, with 0 when it is
						// missing.
						if (!isFind) {
							if (attentionType==3) {
								attentionType=3;
							}else {
								attentionType=2;
							}
						}
						sortModel.setAttentionType(attentionType);
						headerUrl = newsInfoLeftObject.isNull("headerUrl") ? "" : newsInfoLeftObject.getString("headerUrl");
						headerUrl = ToolUtils.getHttpUrl(headerUrl);
						sortModel.setBitHeader(headerUrl);

						SourceDateList.add(sortModel);
					}
				    // pageCount is read after the entries are added, so if it is missing, the
				    // JSONException leaves the parsed entries in the list and pageCount keeps its
				    // old value.
				    pageCount = obsJson.getInt("pageCount");
				} else {
					ToastUtil.show(mContext, obsJson.getString("retMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return SourceDateList;
	}


}
