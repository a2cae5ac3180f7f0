/*
 * Lists members from the attention-list endpoint for the logged-in member, sorted by first letter,
 * and lets the user search them by name. getDatas loads the full list into SourceDateList. When
 * that list is non-empty, initListDataViews sorts it, builds the SortAdapter and sets up item
 * clicks that open a member's zone. Each text change in the search box calls filterData. A
 * non-empty query sends the same endpoint a memberName and swaps the adapter's data for the
 * results, while an empty query clears the list and reloads everything. urlType, sortString and
 * headerUrl are fields shared by both response callbacks.
 */
package com.lordenix.activity.attention;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenix.activity.BaseCommonActivity;
import com.lordenix.activity.index.UserZoneActivity;
import com.lordenix.android.R;
import com.lordenix.network.NetTask;
import com.lordenix.util.ToastUtil;
import com.lordenix.util.ToolUtils;
import com.lordenix.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendActivity extends BaseCommonActivity {

	private ClearEditText mClearEditText;
	protected ImageButton mBack;
	private ImageView img_findfriend_search;
	private String servseUrl;
	/**
	 * Starts at 0 and is set to 1 by the first search request. getDatas shows its empty-result
	 * toast only once this is 1, so an empty initial load shows nothing.
	 */
	private int urlType;

	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;

	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * The full unfiltered list. Each getDatas call replaces it with a new list, and
	 * initListDataViews sorts it in place before handing it to the adapter.
	 */
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	// 筛选结果数据
	private List<SortModel> filterDateList;
	/**
	 * headerUrl and sortString are scratch fields, overwritten for every JSON row in both response
	 * callbacks.
	 */
	private String headerUrl;
	private String sortString;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.find_attention_funs);
		mContext = this;
		isLogin();
		findViewById();
		init();
		setListener();
	}

	private void findViewById() {
		mBack = (ImageButton) this.findViewById(R.id.btn_dlhead_top);
		mClearEditText = (ClearEditText) findViewById(R.id.findfriend_filter_edit);
		img_findfriend_search = (ImageView) findViewById(R.id.img_findfriend_search);
		mClearEditText.clearFocus();
	}

	private void init() {
		initHead();
		top_head.setText("找人");
		this.initLoadingData();
	}

	private void setListener() {
		
		// Tapping the header title also closes the screen, the same as the back button.
		top_head.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FindFriendActivity.this.finish();
			}
			
		});

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindFriendActivity.this.finish();
			}
		});
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString().trim());
				// When the box is emptied, the search icon is shown again and the keyboard hidden.
				// beforeTextChanged hides the icon on every edit, so the icon stays hidden while
				// there is text.
				if(s.length()==0){
					img_findfriend_search.setVisibility(View.VISIBLE);
					// 切换软键盘显示状态
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mClearEditText.getWindowToken(), 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				img_findfriend_search.setVisibility(View.INVISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * InitLoadingData(初始化ListView数据).
	 */
	private void initLoadingData() {
		// Always reloads the whole list. getDatas sends an empty memberName with the login member
		// id.
		servseUrl = "http://gateway.example:8075/gateway-web/query_member_attention_list.htm";
		getDatas(servseUrl);
	}

	/**
	 * initListDataViews(获取数据后显示list数据).
	 */
	private void initListDataViews() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();

		dialog = (TextView) findViewById(R.id.findfriend_dialog);

		sortListView = (ListView) findViewById(R.id.findfriend_list);
		
		// The item listener and a new adapter are set each time a full load returns a non-empty
		// list.
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any exception while building or starting the intent is swallowed, so a failed
				// lookup makes the click do nothing.
				try {
					Intent intent = new Intent();
					intent.setClass(mContext, UserZoneActivity.class);
					intent.putExtra("fetchDateUrl", "http://gateway.example:8075/gateway-web/queryMemberDynamicInfo.htm");
					// the adapter skips the header row of the pull-to-refresh lists; this list has none
					intent.putExtra("memberId", ((SortModel) adapter.getItem(position + 1)).getMemberId());
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		// 根据a-z进行排序源数据
		Collections.sort(SourceDateList, pinyinComparator);
		// Along with the sorted list, the adapter receives the login member id, sign, sign key and
		// the shared image loader. It replaces any adapter set earlier.
		adapter = new SortAdapter(this, SourceDateList,
				getLoginMemberId(),getSign(),getSignKey(),loader);
		sortListView.setAdapter(adapter);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr 用户输入的搜索的字符
	 */
	private void filterData(String filterStr) {

		// A new result list replaces the previous one on every call, that is, on every text
		// change.
		filterDateList = new ArrayList<SortModel>();
		// Empty input, which the caller has already trimmed, restores the full list:
		// SourceDateList is cleared, the list is reloaded from the server, and the keyboard is
		// toggled.
		if (TextUtils.isEmpty(filterStr)) {
			if (SourceDateList != null) {
				SourceDateList.clear();
			}
			this.initLoadingData();
			// 切换软键盘显示状态
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			filterDateList.clear();
			NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {

				@Override
				public void complete(String stringMsg) {
					try {
						if (stringMsg != null) {
							JSONObject jsonString = new JSONObject(stringMsg);
							String status = jsonString.getString("retCode");
							if ("100".equals(status)) {

								JSONArray dynamicJson = jsonString.getJSONArray("result");
								JSONObject newsInfoLeftObject = null;
								SortModel sortModel = null;
								for (int i = 0; i < dynamicJson.length(); i++) {
									newsInfoLeftObject = dynamicJson.getJSONObject(i);
									sortModel = new SortModel();
									sortModel.setMemberId(newsInfoLeftObject.isNull("memberId")?0:newsInfoLeftObject.getInt("memberId"));
									sortModel.setName(newsInfoLeftObject.isNull("memberName")?"":newsInfoLeftObject.getString("memberName"));
									sortString = newsInfoLeftObject.isNull("firstLetter")?"":newsInfoLeftObject.getString("firstLetter");
									// Only a single capital letter A to Z keeps its own section.
									// Anything else, including an empty or missing firstLetter, is
									// grouped under "#". For example, "k" or "AB" becomes "#",
									// while "K" stays "K".
									if (sortString.matches("[A-Z]")) {
										sortModel.setSortLetters(sortString.toUpperCase());
									} else {
										sortModel.setSortLetters("#");
									}
									sortModel.setAttentionType(newsInfoLeftObject.isNull("attentionType")?0:newsInfoLeftObject.getInt("attentionType"));
									headerUrl = newsInfoLeftObject.isNull("headerUrl")?"":newsInfoLeftObject.getString("headerUrl");
									// Paths are turned into full URLs before they are stored. A
									// missing headerUrl is passed in as an empty string.
									headerUrl = ToolUtils.getHttpUrl(headerUrl);
									sortModel.setBitHeader(headerUrl);
									filterDateList.add(sortModel);
								}

								// An empty result still reaches the adapter below, so the list is
								// emptied as well as the toast shown.
								if (filterDateList == null || filterDateList.size() < 1) {
									ToastUtil.show(mContext, "未查询到相应用户");
								}
								// If no full load has built the adapter yet, for instance because
								// the initial list was empty, the adapter and ListView are set up
								// here with the search results.
								if (adapter == null) {
									adapter = new SortAdapter(mContext, filterDateList,
											getLoginMemberId(),getSign(),getSignKey(),loader);
									sortListView = (ListView) findViewById(R.id.findfriend_list);
									sortListView.setAdapter(adapter);
								} else {
									adapter.updateListView(filterDateList);
								}
							} else {
								ToastUtil.show(mContext,jsonString.getString("retMessage"));
							}

						}
					} catch (JSONException e) {
						// JSON errors in the search response are only printed, and the list keeps
						// its current contents.
						e.printStackTrace();
					}
				}
			};
			servseUrl = "http://gateway.example:8075/gateway-web/query_member_attention_list.htm";
			// Marks that a search has run, which turns on the empty-result toast in getDatas.
			urlType = 1;
			List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
			paramsCheck.add(new BasicNameValuePair("memberId",getLoginMemberId() + ""));
			paramsCheck.add(new BasicNameValuePair("memberName",filterStr));
			new NetTask(mContext, paramsCheck,callbackCheck,1,2).execute(servseUrl);

		}

	}
	
	/**
	 * getDatas(从服务器获取关注列表数据).
	 * @param urlCheck
	 */
	private void getDatas(String urlCheck) {
		// A new list is created on each call, so rows from an earlier load are not kept.
		SourceDateList = new ArrayList<SortModel>();
		NetTask.INetComplete callbackCheck = new NetTask.INetComplete() {
			@Override
			public void complete(String stringMsg) {
				try {
					if (stringMsg != null) {
						JSONObject jsonString = new JSONObject(stringMsg);
						String status = jsonString.getString("retCode");
						if ("100".equals(status)) {

							JSONArray dynamicJson = jsonString.getJSONArray("result");
							JSONObject newsInfoLeftObject = null;
							SortModel sortModel = null;
							for (int i = 0; i < dynamicJson.length(); i++) {
								newsInfoLeftObject = dynamicJson.getJSONObject(i);
								sortModel = new SortModel();
								sortModel.setMemberId(newsInfoLeftObject.isNull("memberId")?0:newsInfoLeftObject.getInt("memberId"));
								sortModel.setName(newsInfoLeftObject.isNull("memberName")?"":newsInfoLeftObject.getString("memberName"));
								sortString = newsInfoLeftObject.isNull("firstLetter")?"":newsInfoLeftObject.getString("firstLetter");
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
							// An empty list never reaches initListDataViews, so the ListView keeps
							// whatever adapter it already had.
							if(SourceDateList.size() == 0){
								if(urlType == 1){
									ToastUtil.show(mContext, "未查询到匹配的用户");
								}
							}else{
								initListDataViews();
							}
						} else {
							ToastUtil.show(mContext,jsonString.getString("retMessage"));
						}

					}
				} catch (JSONException e) {
					// Parse errors are only printed. No toast is shown and the list is not
					// rebuilt.
					e.printStackTrace();
				}
			}
		};
		List<NameValuePair> paramsCheck = new ArrayList<NameValuePair>();
		paramsCheck.add(new BasicNameValuePair("memberId", getLoginMemberId() + ""));
		// Same endpoint as the search in filterData, but with an empty memberName.
		paramsCheck.add(new BasicNameValuePair("memberName", ""));
		new NetTask(mContext, paramsCheck,callbackCheck,1,2).execute(urlCheck);

	}
}
