/*
 * Searches circles or users by the typed keyword and shows the results in one shared list,
 * switching between the two modes by tab. Typing calls doSearch4New, which resets the current
 * tab's page and cache and then calls searchCircle or searchUser; each Retrofit callback stores
 * the results in that tab's cache and passes them to updateList. updateList either replaces the
 * shared list or appends to it, and also sets the empty-state and create-circle views. EventBus
 * string and DoAttention events change the attention status of the row that was last tapped, using
 * the position the adapter stored.
 */
package com.lordenix.android.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.SearchUserOrCirlceAdapter;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.SearchUserOrCircleEntity;
import com.lordenix.android.models.response.SearchUserOrCircleResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.widgets.WrapContentLinearLayoutManager;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** 用户或圈子搜索 */
public class SearchUserOrCircleActivity extends BaseActivity 
		implements FamiliarRecyclerView.OnItemClickListener, TextWatcher, View.OnClickListener{

	/**
	 * Used both to lay out suc_rv and, in the scroll listener, to find the last visible position
	 * for load-more.
	 */
	LinearLayoutManager mLayoutManager;
	/**
	 * The list object handed to the adapter. It is cleared and refilled in place and never
	 * replaced, so the adapter always sees its contents.
	 */
	List<SearchUserOrCircleEntity> mEntities;
	RetrofitService retrofitService;
	SearchUserOrCirlceAdapter adapter;
	Dialog dialog;
	
	Toolbar suc_toolbar;
	TextView suc_toolbarTitle;
	RelativeLayout suc_all;
	RelativeLayout suc_search;
	RelativeLayout suc_below_search;
	EditText suc_et;
	TextView suc_title;
	RelativeLayout suc_tag;
	TextView suc_cancel;
	TextView suc_circle;
	TextView suc_user;
	TextView suc_no_complete_match_circle;
	TextView suc_no_user;
	View suc_horiline1;
	View succ_short_horiline;
	View sucu_short_horiline;
	FamiliarRecyclerView suc_rv;
	
	/**
	 * Selects which tab is active. It decides which request doSearch sends, which branch
	 * updateList runs, and what an item click opens.
	 */
	boolean isCircleList = true;
	/**
	 * Stays true until the first searchUser response arrives. Both oldkey4User and key start as
	 * "", so without this flag the first switch to the user tab would only redisplay the empty
	 * cache.
	 */
	boolean isFirstSearchUser = true;
	String key = "";
	/**
	 * Holds the keyword of the last request for each tab. On a tab switch it is compared with key
	 * to decide between a new search and a redisplay of the cache.
	 */
	String oldkey4Circle = "";
	String oldkey4User = "";
	/**
	 * Set by the scroll listener before a page request and reset in every callback. While it is
	 * true, updateList appends instead of replacing, and doSearch4New keeps the current pages and
	 * caches.
	 */
	boolean isLoadingMore;
	int searchType; // 1：显示Toolbar； 0：不显示Toolbar，播放进入动画
	
	/**
	 * The next page to request for each tab. doSearch4New resets it to 1, and updateList advances
	 * it after results are shown.
	 */
	int pageNo4Circle = 1;
	int pageNo4User = 1;
	/**
	 * Collects every result received for each tab since its last reset, so a tab switch with an
	 * unchanged keyword can redisplay them without a request.
	 */
	List<SearchUserOrCircleEntity> mCircleEntities;
	List<SearchUserOrCircleEntity> mUserEntities;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_user_circle);
		

		suc_toolbar = (Toolbar) findViewById(R.id.suc_toolbar);
		suc_all = (RelativeLayout) findViewById(R.id.suc_all);
		suc_search = (RelativeLayout) findViewById(R.id.suc_search);
		suc_below_search = (RelativeLayout) findViewById(R.id.suc_below_search);
		suc_tag = (RelativeLayout) findViewById(R.id.suc_tag);
		suc_et = (EditText) findViewById(R.id.suc_et);
		suc_title = (TextView) findViewById(R.id.suc_title);
		suc_cancel = (TextView) findViewById(R.id.suc_cancel);
		suc_circle = (TextView) findViewById(R.id.suc_circle);
		suc_user = (TextView) findViewById(R.id.suc_user);
		suc_no_complete_match_circle = (TextView) findViewById(R.id.suc_no_complete_match_circle);
		suc_no_user = (TextView) findViewById(R.id.suc_no_user);
		suc_horiline1 = (View) findViewById(R.id.suc_horiline1);
		succ_short_horiline = (View) findViewById(R.id.succ_short_horiline);
		sucu_short_horiline = (View) findViewById(R.id.sucu_short_horiline);
		suc_rv = (FamiliarRecyclerView) findViewById(R.id.suc_rv);
		
		initData();
	}
	
	
	void initData() {
		// Defaults to 0, the animated-entry mode, when the extra is absent.
		searchType = this.getIntent().getIntExtra("searchType", 0);
		L.d("initData searchType = " + searchType);
		
		EventBus.getDefault().register(this);
		
		mEntities = new ArrayList<>();
		mCircleEntities = new ArrayList<>();
		mUserEntities = new ArrayList<>();
		retrofitService = RetrofitFactory.getService(this);
		// Shows the progress dialog before the first search; the search callbacks dismiss it.
		dialog = ToolUtils.showProgressDialog(this, dialog);
		
		mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		suc_rv.setLayoutManager(mLayoutManager);
		suc_rv.setItemAnimator(new DefaultItemAnimator());
		
		// Loads the first page of circles with the empty keyword, since key is still "".
		searchCircle(pageNo4Circle);
		
		if (searchType == 1) // 显示Toolbar
		{
			suc_toolbar.setTitle(""); 
			setSupportActionBar(suc_toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			
			suc_toolbarTitle = (TextView) findViewById(R.id.suc_toolbarTitle);
			suc_toolbarTitle.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					KeyBoardUtils.closeKeybord(suc_et, SearchUserOrCircleActivity.this);
					SearchUserOrCircleActivity.this.finish();
				}
			});
			suc_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
								KeyBoardUtils.closeKeybord(suc_et, SearchUserOrCircleActivity.this);
					        	SearchUserOrCircleActivity.this.finish();
					        }
					    });
			
			suc_toolbar.setVisibility(View.VISIBLE);
			suc_search.setVisibility(View.GONE);
			suc_below_search.setVisibility(View.VISIBLE);
			suc_title.setVisibility(View.GONE);
			suc_tag.setVisibility(View.GONE);
			
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Pushes the results area 50dp down so it sits below the toolbar, which replaces the
			// hidden search bar in this mode.
			layoutParam.setMargins(0, ToolUtils.dip2px(this, 50), 0, 0);
			suc_below_search.setLayoutParams(layoutParam);
		}
		else if (searchType == 0)  // 不显示Toolbar，播放进入动画
		{
			suc_below_search.setVisibility(View.VISIBLE);
			// Posted so the animation runs after layout, when suc_search.getWidth() is no longer
			// 0. The bar slides in from its own width, the tag row drops from -40dp, and the list
			// scales from 0.8 and fades in, all over 400 ms.
			suc_search.post(new Runnable() {
				@Override
				public void run() {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(
					ObjectAnimator.ofFloat(suc_search, "translationX", new float[] {suc_search.getWidth(), 0}),
					ObjectAnimator.ofFloat(suc_tag, "translationY", new float[] {-ToolUtils.dip2px(SearchUserOrCircleActivity.this, 40), 0}),
			        ObjectAnimator.ofFloat(suc_rv, "scaleX", new float[]{0.8f, 1.0f}),
			        ObjectAnimator.ofFloat(suc_rv, "scaleY", new float[]{0.8f, 1.0f}),
			        ObjectAnimator.ofFloat(suc_rv, "alpha", new float[]{0f, 1.0f})	
			        );
			set.setDuration(400);
			set.start();
				}
			});
		}
		
		initListener();
	}
	
	/** 热门圈子 */
	void searchCircle(int pageNo) {
		L.d("pageNo = ["+pageNo+"], key = ["+key+"]");
		// Records the keyword before the request is sent, so a tab switch compares against what
		// was actually searched.
		oldkey4Circle = key;
		retrofitService.searchCircle(pageNo, key, new Callback<SearchUserOrCircleResponse>() {

			@Override
			public void success(SearchUserOrCircleResponse searchUserOrCircleResponse, Response response) {
				// Results are used only when the return code is "100". The dialog and the
				// load-more flag are still reset below for any response.
				if ("100".equals(searchUserOrCircleResponse.getRetCode()))
				{
					List<SearchUserOrCircleEntity> entities = searchUserOrCircleResponse.getResult();
					
					L.d("entities = " + entities);
					
					if (entities != null)
					{
						mCircleEntities.addAll(entities);
						updateList(entities);
					}
					else
					{
						// A null result while loading more leaves the list as it is. For a fresh
						// search, updateList turns null into an empty list and clears the display.
						if (!isLoadingMore)
							updateList(entities);
					}
				}
				
				ToolUtils.dismissProgressDialog(dialog);
				// Reset only after updateList, because updateList reads isLoadingMore to choose
				// between appending and replacing.
				isLoadingMore = false;
			}

			@Override
			public void failure(RetrofitError error) {
				ToolUtils.dismissProgressDialog(dialog);
				isLoadingMore = false;
			}
		});
	}
	
	void initListener() {
		suc_et.addTextChangedListener(this);
		suc_rv.setOnItemClickListener(this);
		
		suc_cancel.setOnClickListener(this);
		suc_no_complete_match_circle.setOnClickListener(this);
		suc_circle.setOnClickListener(this);
		suc_user.setOnClickListener(this);
		
		suc_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
				L.d("lastVisibleItem = " + lastVisibleItem);
				
				int totalItemCount = mLayoutManager.getItemCount();
				L.d("totalItemCount = " + totalItemCount);

				// 向下滑动到列表底部时加载更多
				if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
					// isLoadingMore prevents a second page request while the first is still
					// pending.
					if (isLoadMorePage())
					if (!isLoadingMore)
					{
						isLoadingMore = true;
						doSearch();
					}
				}
			}
		});
		
		
		suc_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
				// Hides the keyboard 300 ms after any touch on the list. Returning false lets the
				// list still handle the touch for scrolling and clicks.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						hideKeyboard(v);
					}
				}, 300);
				return false;
			}
		});
	}

	private boolean isLoadMorePage()
	{
		// Only the user tab with a non-empty keyword pages further; the circle list never loads
		// more.
		return !isCircleList && !TextUtils.isEmpty(key);
	}
	
	InputMethodManager imm;
	
	void hideKeyboard(View view) {
		if (imm == null)
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only acts while the soft keyboard is bound to the search field. requestFocus moves focus
		// to the touched view before its window token is used.
		if (imm.isActive(suc_et)) // 软键盘弹出，隐藏软键盘
		 {
			view.requestFocus();
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	void updateList(List<SearchUserOrCircleEntity> entities) { 
		// Treating null as empty lets a result-less fresh search still clear the list below.
		if (entities == null)
			entities = new ArrayList<SearchUserOrCircleEntity>();
		// The first call creates the adapter around mEntities, and later calls only update
		// mEntities and notify the adapter.
		if (adapter == null)
		{
			mEntities.addAll(entities);
			pageNo4Circle ++;
			
			adapter = new SearchUserOrCirlceAdapter(this, mEntities);
			adapter.setCircleList(isCircleList);
			suc_rv.setAdapter(adapter);
		} 
		else 
		{
			// A fresh search or tab switch replaces the contents. During load-more the old rows
			// stay and new ones are appended after them.
			if (!isLoadingMore)
			mEntities.clear();
			
			// Marks where new rows start. If it is 0, the whole list is redrawn; otherwise only
			// the new range is inserted. For example, 20 existing rows plus 20 new ones gives an
			// insert of 20 rows at 20.
			int startPos = mEntities.size();
			L.d("startPos = " + startPos);
			
			// 针对查询的关键字没有搜索结果的情况
			if (!entities.isEmpty())
			{
				mEntities.addAll(entities);
			}
			
			// 没有与关键字完全匹配的圈子时，显示以该关键字创建圈子的入口
			if (isCircleList)
			{
				suc_no_user.setVisibility(View.GONE);
				
				// The create-circle entry is shown unless some result title equals the keyword
				// exactly. For example, key "cats" with titles "cats club" and "cats" hides it.
				if (!key.isEmpty()) // 关键字不为空，查询符合条件圈子；
				{
					suc_no_complete_match_circle.setVisibility(View.VISIBLE);
					
					int size = mEntities.size();
					for (int i=0; i<size; i++)
					{
						SearchUserOrCircleEntity entity = mEntities.get(i);
						if (key.equals(entity.getTitle()))
						{
							suc_no_complete_match_circle.setVisibility(View.GONE);
							break;
						}
					}

				}
				else // 关键字为空，查询所有圈子；
				{
					suc_no_complete_match_circle.setVisibility(View.GONE);
				}
				
				if (suc_no_complete_match_circle.getVisibility() == View.VISIBLE)
					suc_no_complete_match_circle.setText("创建\"" + key + "\"的圈子");
				
				pageNo4Circle ++;
			}
			else
			{
				suc_no_complete_match_circle.setVisibility(View.GONE);
				
				// The no-user message appears only when a non-empty keyword returned no users.
				if (key.isEmpty()) // 关键字为空，没有搜索;
				{
					suc_no_user.setVisibility(View.GONE);
				}
				else
				{
					if (mEntities.isEmpty())
					{
						suc_no_user.setVisibility(View.VISIBLE);
					}
					else
					{
						suc_no_user.setVisibility(View.GONE);
					}
				}
				
				// Redisplaying the cache passes mUserEntities itself, so the page counter only
				// advances for freshly fetched pages.
				if (entities != mUserEntities)
					pageNo4User ++;
			}
			
			
			
			adapter.setCircleList(isCircleList);
			adapter.setKey(key);
			
			// startPos is 0 after a clear, so notifyDataSetChanged redraws everything, including
			// rows that were removed.
			if (startPos == 0)
				adapter.notifyDataSetChanged();
			else
				adapter.notifyItemRangeInserted(startPos, entities.size());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit restarts the search for the active tab only. The other tab's old key then
		// differs, so switching to it searches again.
		key = s.toString();
		
		if (key.isEmpty())
		{
			suc_title.setVisibility(View.VISIBLE);
		}
		else
		{
			suc_title.setVisibility(View.GONE);
		}
		
		doSearch4New();
	}

	// 点击列表项响应事件
	@Override
	public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
		L.d("familiarRecyclerView = ["+familiarRecyclerView+"], view = ["+view+"], position = ["+position+"]");
		// Positions beyond mEntities are ignored. The click handler does nothing for them.
		if (mEntities != null && position < mEntities.size())
		{
			// Stores the tapped position so that later attention events from the opened page
			// update this row.
			adapter.setTag(position);
			
			SearchUserOrCircleEntity entity = mEntities.get(position);
			Intent intent = new Intent();
			
			if (isCircleList) // 点击圈子
			{
				intent.putExtra("key_topic_id", entity.getID());
				// Only types 1 and 2 open a page; any other type does nothing.
				switch(entity.getType())
				{
				case 1: // 普通圈子
					GoPageUtil.jumpToActivity(this, CircleDetailActivity_.class, intent);
					break;
				case 2: // 投票圈子
					GoPageUtil.jumpToActivity(this, CircleVoteDetailActivity_.class, intent);
					break;
				}
			}
			else // 点击搜索用户列表表项
			{
				intent.putExtra("queryMemberId", entity.getID());
				GoPageUtil.jumpToActivity(this, UserHomeActivity_.class, intent);
			}
		}
	}

	// 监听返回键，有返回动画
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the slide-out animation replaces the default exit transition.
		overridePendingTransition(0, R.anim.suc_slide_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.suc_cancel: // 点击X返回
			KeyBoardUtils.closeKeybord(suc_et, this);

			finish();
			overridePendingTransition(0, R.anim.suc_slide_right_out);
			break;
		case R.id.suc_circle: // 点击热门圈子选择器
			if (!isCircleList)
			{
				isCircleList = true;
				suc_circle.setTextColor(Color.parseColor("#ffcc00"));
				succ_short_horiline.setVisibility(View.VISIBLE);
				suc_user.setTextColor(Color.parseColor("#333333"));
				sucu_short_horiline.setVisibility(View.GONE);
				
				suc_title.setText("热门圈子");
				suc_et.setHint("搜索圈子");
				
				L.d("oldkey4Circle = "+oldkey4Circle +" key = " +key);
				// An unchanged keyword reuses mCircleEntities through updateList. isCircleList is
				// already true, so the circle branch runs there.
				if (!oldkey4Circle.equals(key))
					doSearch4New();
				else // 如果关键字没有更改，没必要重新搜索圈子， 更新适配器列表即可
					updateList(mCircleEntities);
			}
			break;
		case R.id.suc_user: // 点击热门用户
			if (isCircleList)
			{
				isCircleList = false;
				suc_user.setTextColor(Color.parseColor("#ffcc00"));
				sucu_short_horiline.setVisibility(View.VISIBLE);
				suc_circle.setTextColor(Color.parseColor("#333333"));
				succ_short_horiline.setVisibility(View.GONE);
				
				suc_title.setText("热门用户");
				suc_et.setHint("搜索用户");
				
				L.d("oldkey4User = "+oldkey4User +" key = " +key);
				if (!oldkey4User.equals(key) || isFirstSearchUser)
					doSearch4New();
				else // 如果关键字没有更改，没必要重新搜索用户， 更新适配器列表即可
				{
					if (oldkey4User.equals(key))
						updateList(mUserEntities);
				}
			}
			break;
		case R.id.suc_no_complete_match_circle: // 创建圈子
			// isLogin comes from BaseActivity. If the user is not logged in, nothing opens here; a
			// "circle_create_check_login" event later opens the create page with the current key.
			if (isLogin())
			{
				Intent intent = new Intent();
				intent.putExtra("CIRCLE_TITLE", key);
				GoPageUtil.jumpToActivity(this, CircleCreateActivity.class, intent);
			}
			break;
		}
	}
	
	void doSearch4New()
	{
		// While a page load is in flight, the pages and caches are left as they are. doSearch then
		// requests the current tab's current page.
		if (!isLoadingMore)
		{
			mEntities.clear();
			
			if (isCircleList)
			{
				mCircleEntities.clear();
				
				pageNo4Circle = 1;
			}
			else
			{
				mUserEntities.clear();
				
				pageNo4User = 1;
			}
		}
			
		doSearch();
	}

	void doSearch()
	{
		// Sends whichever request matches the active tab, using that tab's page counter.
		if (isCircleList)
		{
			searchCircle(pageNo4Circle);
		}
		else
		{
			searchUser(pageNo4User);
		}
	}
			
	/** 热门用户 */
	void searchUser(int pageNo)
	{
		L.d("pageNo = ["+pageNo+"], key = ["+key+"]");
		// Stored before the request, as in searchCircle, for the tab-switch comparison.
		oldkey4User = key;
		retrofitService.searchUser(pageNo, key, new Callback<SearchUserOrCircleResponse>() {

			@Override
			public void success(SearchUserOrCircleResponse searchUserOrCircleResponse, Response response) {
				if ("100".equals(searchUserOrCircleResponse.getRetCode()))
				{
					List<SearchUserOrCircleEntity> entities = searchUserOrCircleResponse.getResult();
					
					if (entities != null)
					{
						mUserEntities.addAll(entities);
						updateList(entities);
					}
					else
					{
						if (!isLoadingMore)
							updateList(entities); // 加载更多时没有数据则不更新列表
					}
				}
				
				ToolUtils.dismissProgressDialog(dialog);
				
				// Cleared on any response, including one whose code is not "100", so later tab
				// switches compare keywords instead.
				if (isFirstSearchUser)
					isFirstSearchUser = false;
				
				isLoadingMore = false;
			}

			@Override
			public void failure(RetrofitError error) {
				ToolUtils.dismissProgressDialog(dialog);
				isLoadingMore = false;
			}
		});
	}

	/**
	 * EventBus calls this on the main thread by naming convention, so views and the adapter can be
	 * changed directly. It is registered in initData.
	 */
	public void onEventMainThread(String data) {
		L.d("searchusercicle data = ["+data+"]");

		if (StringUtils.isEmpty(data)) {
			return;
		} else if (data.equals("login_success")) {
			// Gets a new service from RetrofitFactory after login and reruns the current tab's
			// search from page 1.
			retrofitService = RetrofitFactory.getService(this);
			doSearch4New();
		} else if (data.equals("attenioned_circle")) {
			// The stored position indexes mEntities, and that same row is then redrawn.
			int tag = adapter.getTag();
			L.d("tag = " + tag);
			mEntities.get(tag).setAttentionStatus(1);
			adapter.notifyItemChanged(tag);
		} else if (data.equals("quite_circle")) {
			int tag = adapter.getTag();
			L.d("tag = " + tag);
			mEntities.get(tag).setAttentionStatus(0);
			adapter.notifyItemChanged(tag);
		} else if (data.equals("circle_create_check_login")) {
			Intent intent = new Intent();
			intent.putExtra("CIRCLE_TITLE", key);
			GoPageUtil.jumpToActivity(this, CircleCreateActivity.class, intent);
		}
	}

	public void onEventMainThread(DoAttention doAttention) {
		String data = doAttention.getAction();
		if (StringUtils.isEmpty(data)) {
			return;
		} else if (data.equals("add_attention")) {
			int tag = adapter.getTag();
			L.d("tag = " + tag);
			// Status 2 becomes 3 and 0 becomes 1; any other status is kept. The row is redrawn
			// either way.
			int attentionType = mEntities.get(tag).getAttentionStatus();
			if (attentionType == 2) {
				mEntities.get(tag).setAttentionStatus(3);
			} else if (attentionType == 0) {
				mEntities.get(tag).setAttentionStatus(1);
			}
			adapter.notifyItemChanged(tag);
		} else if (data.equals("cancel_attention")) {
			int tag = adapter.getTag();
			L.d("tag = " + tag);
			mEntities.get(tag).setAttentionStatus(0);
			adapter.notifyItemChanged(tag);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Balances the register call in initData so events stop reaching this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
