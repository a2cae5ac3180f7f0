/*
 * Shows a member's fans in a pull-to-refresh list, with a search box that turns the list into a
 * name query. onCreate wires the search field, the back controls and the list, then posts the
 * first load. AddItemToContainer and filterData each build a signed request URL into servseUrl and
 * start a GetDataTask. The task runs getDatasForPull off the main thread, which parses the JSON
 * into SourceDateList and records pageCount; a first page replaces the list and later pages append
 * to it. onPostExecute sorts the list by pinyin and either builds a new adapter or updates the old
 * one. servseUrl, isLast, isRefresh, pageNo and pageCount are shared by these steps, so the URL
 * and flags must be set before the task is executed.
 */
package com.lordenix.activity.funs;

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
import com.lordenix.activity.attention.CharacterParser;
import com.lordenix.activity.attention.FriendActivity;
import com.lordenix.activity.attention.PinyinComparator;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他用户的粉丝列表处理类
 */
public class FunsOtherActivity extends BaseTabActivity {

	//搜索记录列表
	private FrameLayout funs_list_layout;
	private LinearLayout layout_fun_content1;

	private PullToRefreshListView mPullRefreshListView;

	private int currentPage = 0;
	/**
	 * Set once pageNo has reached pageCount; while true, getDatasForPull returns the current list
	 * without a request, and a first-page load resets it to false.
	 */
	private boolean isLast = false;
	private com.lordenix.activity.attention.SortAdapter adapter;
	/**
	 * Request URL read by GetDataTask when it runs; each caller overwrites it just before
	 * executing a task.
	 */
	private String servseUrl;
	/**
	 * True for a first-page load, so onPostExecute builds a fresh adapter; false for a pull-up, so
	 * the existing adapter is only updated.
	 */
	private Boolean isRefresh = false;
	protected ImageButton mBack;
	//搜索框中输入
	private ImageView img_funs_search;

	/**
	 * Rows gathered across all loaded pages; the same instance is handed to the adapter, so it is
	 * replaced or cleared rather than copied.
	 */
	private List<SortModel> SourceDateList;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;

    //显示的列表 0：粉丝列表，1：搜索结果
    private int urlType;
    private  String  sortString;

    private TextView dialog;

    private String headerUrl;


	private List<SortModel> filterDateList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.funs_other);
		initHead();
		top_head.setText("粉丝列表");

		img_funs_search = (ImageView) findViewById(R.id.img_funs_search);
		mClearEditText = (ClearEditText) findViewById(R.id.funs_filter_edit);
		funs_list_layout = (FrameLayout) findViewById(R.id.funs_list_layout);
		layout_fun_content1 = (LinearLayout) findViewById(R.id.layout_fun_content1);

		mBack = (ImageButton) findViewById(R.id.btn_dlhead_top);

		// Each edit re-runs filterData: an empty box reloads the fans list, and any other text
		// sends a name query.
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString().trim());
				// The search icon hidden in beforeTextChanged is shown again only once the box is
				// empty.
				if (s.length() == 0) {
					img_funs_search.setVisibility(View.VISIBLE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				img_funs_search.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		top_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FunsOtherActivity.this.finish();
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FunsOtherActivity.this.finish();
			}
		});

			// The list layout starts visible; initViews swaps it for the empty-content layout when
			// a fans load returns no rows.
			layout_fun_content1.setVisibility(View.GONE);
			funs_list_layout.setVisibility(View.VISIBLE);
			mClearEditText.clearFocus();

			mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.funs_list);

			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);

					// A pull-down reloads from page one (type 1), and a pull-up asks for the next
					// page (type 2).
					AddItemToContainer(currentPage, 1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(
							getApplicationContext(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					AddItemToContainer(currentPage, 2);
				}
			});

			// Posting defers the first load until onCreate has returned, so the pinyin comparator
			// set at the end of onCreate is ready when results are sorted.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					AddItemToContainer(currentPage, 1);
				}
			});

			ListView actualListView = mPullRefreshListView.getRefreshableView();
			registerForContextMenu(actualListView);
			// Opens the clicked member's zone, passing the endpoint for dynamic info and the
			// member id of the adapter item at the clicked position.
			mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(mContext, UserZoneActivity.class);
					intent.putExtra("fetchDateUrl", "http://gateway.example:8075/gateway-web/" + "queryMemberDynamicInfo.htm");
					intent.putExtra("memberId", ((SortModel) adapter.getItem(position)).getMemberId());
					startActivity(intent);
				}
			});

		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

	}

	/**
	 * Shown when the fans list comes back empty: hides the list and shows the alternate content
	 * layout.
	 */
	private void initViews() {
		funs_list_layout.setVisibility(View.GONE);
		layout_fun_content1.setVisibility(View.VISIBLE);
	}


	/**
	 * The list layout is forced visible first, so results show even if initViews had hidden it
	 * earlier.
	 */
	private void filterData(String filterStr){
		filterDateList = new ArrayList<SortModel>();

		if(funs_list_layout.getVisibility()!=View.VISIBLE){
			funs_list_layout.setVisibility(View.VISIBLE);
			layout_fun_content1.setVisibility(View.GONE);
		}

		// Empty text clears the gathered rows and reloads page one of the fans list, with urlType
		// 0 so an empty result shows the empty-content layout.
		if(TextUtils.isEmpty(filterStr)){
			if(SourceDateList!=null){
				SourceDateList.clear();
			}

			urlType = 0;
			AddItemToContainer(currentPage, 1);
			//隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}else{
			// Non-empty text builds a query URL with the URL-encoded name and the stored signKey
			// and sign; isLast is reset so getDatasForPull does not skip the request.
			if (task.getStatus() != AsyncTask.Status.RUNNING) {
				StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/query_member_attention_list.htm");
				urlCheck.append("?memberId=" + memberId);
				try {
					urlCheck.append("&memberName=" + URLEncoder.encode(filterStr, "utf-8"));
					urlCheck.append("&signKey="
							+ URLEncoder.encode(
							SPUtils.get(mContext, "signKey", "")
									.toString(), "utf-8"));
					urlCheck.append("&sign="
							+ SPUtils.get(mContext, "sign", "").toString());
				} catch (UnsupportedEncodingException e) {
				}
				servseUrl = urlCheck.toString();
				isLast = false;
				new GetDataTask().execute();
			}
			// urlType 1 marks search results, so an empty search leaves the list layout in place
			// instead of calling initViews.
			urlType = 1;
			filterDateList.clear();
		}

	}
	GetDataTask task = new GetDataTask();

	/**
	 * The member comes from the "memberId" extra when it is greater than 0, or from the logged-in
	 * member otherwise; with no extras at all, memberId is left unchanged.
	 */
	private void AddItemToContainer(final int pageindex,final int type) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if( null != bundle){
			int mMemberId = bundle.getInt("memberId");
			if(mMemberId > 0){
				memberId = mMemberId;
			}else{
				memberId = getLoginMemberId();
			}
		}
		// Builds the fans URL from memberId, signKey and sign, without a page number, which
		// getDatasForPull treats as a first page.
		if (task.getStatus() != AsyncTask.Status.RUNNING) {
			loadingDialog.show();
			StringBuffer urlCheck = new StringBuffer("http://gateway.example:8075/gateway-web/member_funs_list.htm");

			urlCheck.append("?memberId=" + memberId);
			try {
				urlCheck.append("&signKey="
						+ URLEncoder.encode(
						SPUtils.get(mContext, "signKey", "")
								.toString(), "utf-8"));
				urlCheck.append("&sign="
						+ SPUtils.get(mContext, "sign", "").toString());
			} catch (UnsupportedEncodingException e) {
			}
			servseUrl = urlCheck.toString();
			// Load more: with pageCount 3 and pageNo 1, pageNo becomes 2 and "&pageNo=2" is
			// appended; once pageNo equals pageCount, isLast is set and no request is made.
			if (type == 2) {
				// Before any response has set pageCount, no page number is added, so a pull-up
				// reloads page one.
				if (pageCount != null) {
					if (pageNo < pageCount) {
						pageNo += 1;
						servseUrl += "&pageNo=" + pageNo;
					} else {
						isLast = true;
					}
				}
				isRefresh = false;
			}else {
				// Any type other than 2 restarts at page one and asks onPostExecute to rebuild the
				// adapter.
				pageNo = 1;
				isLast = false;
				isRefresh = true;
			}
			new GetDataTask().execute();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A rightward swipe longer than FLING_MIN_DISTANCE switches to FriendActivity; false is
	 * returned, so the gesture is not consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE ) {// 向左滑

		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE ) {// 向右滑
			MainActivity.changeTo(1, FriendActivity.class, null);
		}
		return false;
	}

	/**
	 * Runs on the GetDataTask background thread and returns the shared SourceDateList rather than
	 * a new list.
	 */
	public List<SortModel> getDatasForPull(String url) throws IOException {
		List<SortModel> list = null;
		if (!isLast) {
			String strReferrer = url;
			// indexOf returns -1 for a URL without "pageNo=", so any first-page or search URL
			// starts a new list, while a paged URL appends to the old one.
			if (strReferrer.indexOf("pageNo=") < 1)
				SourceDateList = new ArrayList<SortModel>();
			if(SourceDateList==null){
				SourceDateList = new ArrayList<SortModel>();
			}

			String strResult = "";

			// With no connection strResult stays empty, so parsing it throws JSONException below
			// and the list is returned unchanged.
			if (Helper.checkConnection(mContext)) {

				try {
					strResult = Helper.getStringFromUrl(strReferrer);

				} catch (IOException e) {
					Log.e("IOException is : ", e.toString());
					e.printStackTrace();
					// A failed read returns the list as it was, so the UI still refreshes and
					// dismisses its loading dialog.
					return SourceDateList;
				}
			}

			if (strResult != null) {
				try {
					JSONObject jsonString = new JSONObject(strResult);
					String status = jsonString.getString("retCode");
					// retCode "100" means success; any other code shows retMessage instead and
					// adds no rows.
					if ("100".equals(status)) {

						JSONArray dynamicJson = jsonString.getJSONArray("result");
						for (int i = 0; i < dynamicJson.length(); i++) {
							JSONObject newsInfoLeftObject = dynamicJson.getJSONObject(i);
							SortModel model = new SortModel();
							model.setMemberId(newsInfoLeftObject.isNull("memberId") == true ? 0 : newsInfoLeftObject.getInt("memberId"));
							model.setName(newsInfoLeftObject.isNull("memberName") == true ? "" : newsInfoLeftObject.getString("memberName"));
							// Only a single uppercase letter A–Z is kept as the group letter; "b",
							// "AB" or an empty value all group under "#".
							sortString = newsInfoLeftObject.isNull("firstLetter") == true ? "" : newsInfoLeftObject.getString("firstLetter");

							// 正则表达式，判断首字母是否是英文字母
							if (sortString.matches("[A-Z]")) {
								model.setSortLetters(sortString.toUpperCase());
							} else {
								model.setSortLetters("#");
							}
							model.setAttentionType(newsInfoLeftObject.isNull("attentionType") == true ? 0 : newsInfoLeftObject.getInt("attentionType"));

							headerUrl = newsInfoLeftObject.isNull("headerUrl") == true ? "" : newsInfoLeftObject.getString("headerUrl");
							// The raw header value goes through ToolUtils.getHttpUrl before it is
							// stored for the image loader.
							headerUrl = ToolUtils.getHttpUrl(headerUrl);
							model.setBitHeader(headerUrl);

							SourceDateList.add(model);


						}
						// pageCount is read after the rows are added; if it is missing, the
						// JSONException leaves the rows added but pageCount unchanged.
						pageCount = jsonString.getInt("pageCount");
					} else {

						ToastUtil.show(mContext, jsonString.getString("retMessage"));

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}


			list = SourceDateList;

		} else {
			// After the last page this returns the existing rows, so onPostExecute simply ends the
			// refresh.
			list = SourceDateList;
		}
		return list;
	}

	/**
	 * The loader is executed as a new instance each time; results always come back through
	 * SourceDateList.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, List<SortModel>> {

		@Override
		protected List<SortModel> doInBackground(Void... params) {
			List<SortModel> list =null;
			try {
				list = getDatasForPull(servseUrl);
			} catch (Exception e) {
				e.getStackTrace();
				// Any exception falls back to the current rows, so onPostExecute still runs its
				// completion steps.
				list = SourceDateList;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<SortModel> result) {
			// The whole accumulated list is re-sorted after every page, so a new page is merged
			// into letter order rather than tacked on at the end.
			if(SourceDateList.size()>0){
				Collections.sort(SourceDateList, pinyinComparator);
				//设置显示主界面
				if (isRefresh) {
					adapter = new com.lordenix.activity.attention.SortAdapter(mContext,
							SourceDateList,getLoginMemberId(),getSign(),getSignKey(),loader);
					mPullRefreshListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter.updateListView(SourceDateList);
				}
			}else {
				// An empty fans list shows the empty-content layout; an empty search result keeps
				// the list and only refreshes the adapter.
				if (urlType == 0) {
					initViews();
				}
				if (adapter != null) {
					adapter.updateListView(SourceDateList);
				}
			}
			// Both branches end the pull animation and dismiss the loading dialog shown in
			// AddItemToContainer.
			mPullRefreshListView.onRefreshComplete();

			loadingDialog.dismiss();
			super.onPostExecute(result);
		}
	}

}
