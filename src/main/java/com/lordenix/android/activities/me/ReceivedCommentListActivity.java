/*
 * Shows the signed-in member's received comments as a paged list, with local storage as a cache.
 * Startup runs as a chain: getReminderFromDB loads stored click counts into mReminderMap, then
 * getCachedFromDB shows the stored rows, and only then does getReceivedCommentList fetch the first
 * page from the server. Scrolling near the end calls getReceivedCommentRefreshList, which passes
 * the create date of the last loaded item to get the next page. The isInLoading and isEndOfList
 * flags decide whether a fetch may start. Each list change copies the click counts from
 * mReminderMap onto the rows before the adapter is told to redraw.
 */
package com.lordenix.android.activities.me;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.adapters.ReceivedCommentListAdapter;
import com.lordenix.android.models.CommentListReminderEntity;
import com.lordenix.android.models.ReceivedCommentListsEntity;
import com.lordenix.android.models.response.ReceivedCommentListsResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.observableScrollView.FooterRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收到的评论
 */
@EActivity(R.layout.activity_received_comment_list)
public class ReceivedCommentListActivity extends BaseActivity implements ReceivedCommentListAdapter.IClickItem,View.OnClickListener, ISwipeRefreshView {

    /**
     * Backing list handed to the adapter in setAdapter; it is changed in place (clear, addAll) and
     * never replaced, so the adapter always sees the same object.
     */
    private List<ReceivedCommentListsEntity> mList;
    private ReceivedCommentListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    @ViewById(R.id.swipe_refresh_layout)
    PullToRefreshView mSwipeRefreshLayout;

    @ViewById(R.id.recycler_view)
    FooterRecyclerView recyclerView;

    @ViewById
    ImageView progress;

    @ViewById(R.id.common_head_back)
    ImageButton titleBack;

    @ViewById(R.id.common_head_title)
    TextView titleTextView;

    @ViewById(R.id.empty_content_layout)
    RelativeLayout mEmptyContentLayout;

    /**
     * Set before any network fetch and cleared in every success and failure path, so only one page
     * request runs at a time.
     */
    private boolean isInLoading = false;
    /**
     * Paging cursor: the create date of the last row received, passed as the second argument to
     * the list request for the next page.
     */
    private long lastReviewDate = 0;
    /**
     * Set when a page comes back empty or with fewer than 10 rows; while true, scrolling does not
     * fetch more.
     */
    private boolean isEndOfList = false;
    private int page = 1;

    /**
     * Maps a dynamicId to the review count stored when its row was last opened. It is written on
     * the UI thread and read by the background saveReminderToDB.
     */
    private Map<Integer, Integer> mReminderMap;

    @AfterViews
    void initView() {
        setImmerseLayout();
        titleBack.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        titleTextView.setText(getResources().getString(R.string.received_comment));
        ToolUtils.startAnimation(progress, R.drawable.loading_gray);
    }

    @AfterViews
    void initData() {
        mReminderMap = new ConcurrentHashMap<>();
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        // A pull-to-refresh that arrives while a fetch is running only hides the spinner, so no
        // second request starts.
        mSwipeRefreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (prepareRefresh()) {
                    onRefreshStarted();
                } else {
                    hideRefresh();
                }
            }
        });
        setAdapter();
        setLayoutManager();
        // Starts the startup chain; the first network request is made only after both the
        // reminders and the cached list have been loaded.
        getReminderFromDB();
    }

    protected void setAdapter() {
        mList = new ArrayList<>();
        mAdapter = new ReceivedCommentListAdapter(this, mList);
        mAdapter.setIClickItem(this);

        recyclerView.setAdapter(mAdapter);
    }

    protected void setLayoutManager() {
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Fetches the next page when the last visible position is within two of the item
                // count and the user scrolls down. For example, with 12 items, a downward scroll
                // that shows position 10 or 11 starts the fetch.
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    if (!isInLoading && !isEndOfList) {//正在加载，不需要在次此加载
                        getReceivedCommentRefreshList();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling stops, the footer is updated: either the end marker is shown or,
                // with no network, the footer is hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    doHideFooterView();
                }
            }
        });

        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            // Tracks whether a finger is down; the footer is only changed while the user is not
            // touching the list.
            @Override
            public void onDownMotionEvent() {
                isInTouch = true;
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                isInTouch = false;
            }

            @Override
            public void onPullUp() {
            }
        });
    }

    /**
     * Acts only when the last data row is the last visible position, no touch is active and
     * isBottom holds. At the end of the list it shows the end footer; with no network it hides the
     * footer.
     */
    private void doHideFooterView() {
        if(recyclerView.getLastVisiblePosition() == mList.size() -1 && !isInTouch && isBottom()){
            if (isEndOfList) {
                recyclerView.addFooterEnd(true);
            }else if(!DeviceUtils.CheckNetwork(this)){
                recyclerView.smoothHideFooterEnd();//隐藏View
            }
        }
    }

    /**
     * 收到的留言列表（第一页）
     */
    private void getReceivedCommentList() {
        // With no network, shows the error toast at most once per 5000 ms window and hides the
        // footer if the list is at rest at the bottom.
        if (!DeviceUtils.CheckNetwork(this)) {//没网络
            hideRefresh();

            if(!TimeUtils.isFastToast(5000))ToastUtil.show(this, R.string.error_msg);
            if(recyclerView.getLastVisiblePosition() == mList.size() -1 && !isInTouch && isBottom()){
                recyclerView.smoothHideFooterEnd();//隐藏View
            }
            return;
        }
        if(isInLoading){//加载中
            hideRefresh();
            return;
        }
        isInLoading = true;

        int memberId = UserUtil.getMemberId();
        // Passes -1 in place of a date to ask for the first page; later pages pass lastReviewDate.
        RetrofitFactory.getService(this).getReceivedCommentsList(memberId, -1, new retrofit.Callback<ReceivedCommentListsResponse>() {
            @Override
            public void success(ReceivedCommentListsResponse receivedCommentListsResponse, retrofit.client.Response response) {

                // Only a retCode of "100" takes the data path; any other code shows the server's
                // message as a toast.
                if (receivedCommentListsResponse.getRetCode().equals("100")) {
                    List<ReceivedCommentListsEntity> receivedCommentListsEntities = receivedCommentListsResponse.getResult();
                    // An empty first page clears the list view state: it marks the end, updates
                    // the footer and shows the empty layout. mList is left as it was, so cached
                    // rows stay on screen.
                    if (receivedCommentListsEntities == null || receivedCommentListsEntities.isEmpty()) {// 没数据
                        isInLoading = false;
                        isEndOfList = true;
                        doHideFooterView();
                        hideRefresh();
                        showEmptyContentLayout();
                        return;
                    }

                    // A page shorter than 10 rows is taken as the last one. Any longer page keeps
                    // the loading footer so that scrolling can ask for more.
                    if(receivedCommentListsEntities.size() < 10){
                        isEndOfList = true;
                        recyclerView.addFooterEnd(false);
                    }else{
                        isEndOfList = false;
                        recyclerView.addFooterLoading();
                    }

                    if (mList != null && !mList.isEmpty()) {//原有列表是否为空
                        // If the newest item has the same dynamicId and reviewCount as the first
                        // shown row, the cached list is kept without saving or redrawing. Only the
                        // paging cursor moves to the end of the new page.
                        if (mList.get(0).getDynamicId() == receivedCommentListsEntities.get(0).getDynamicId() && mList.get(0).getReviewCount() == receivedCommentListsEntities.get(0).getReviewCount()) {// 第一条数据相同
                            isInLoading = false;
                            hideRefresh();
                            lastReviewDate = receivedCommentListsEntities.get(receivedCommentListsEntities.size() - 1).getCreateDate();
                            return;
                        } else {// 不同数据，保存刷新
                            // When the first item differs, the stored rows are replaced by this
                            // page and the on-screen list is rebuilt from it, which drops any rows
                            // appended from later pages.
                            saveListToDB(receivedCommentListsEntities);
                            mList.clear();
                            mList.addAll(receivedCommentListsEntities);
                        }
                    } else {//新拉取数据，保存刷新
                        saveListToDB(receivedCommentListsEntities);
                        mList.addAll(receivedCommentListsEntities);
                    }

                    updateCommentListReminder();
                    notifyAdapterDataSetChanged();
                    showEmptyContentLayout();
                    lastReviewDate = receivedCommentListsEntities.get(receivedCommentListsEntities.size() - 1).getCreateDate();
                } else {
                    ToastUtil.show(ReceivedCommentListActivity.this, receivedCommentListsResponse.getRetMessage());
                }
                isInLoading = false;
                hideRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
                isInLoading = false;
                // The footer is hidden only when no touch is active; the spinner is always stopped
                // and a network-error toast is shown.
                if(!isInTouch)recyclerView.smoothHideFooterEnd();//隐藏View
                hideRefresh();
                ToastUtil.show(ReceivedCommentListActivity.this, R.string.bad_network_state);
            }
        });
    }

    /**
     * 收到的留言列表（第一页之后，滑动拉取数据）
     */
    private void getReceivedCommentRefreshList() {
        // Unlike the first-page load, a missing network here gives no toast and leaves the footer
        // as it is.
        if (!DeviceUtils.CheckNetwork(this)) {//没网络
            hideRefresh();
            return;
        }
        if(isInLoading){//加载中
            hideRefresh();
            return;
        }

        isInLoading = true;
        int memberId = UserUtil.getMemberId();
        RetrofitFactory.getService(this).getReceivedCommentsList(memberId, lastReviewDate, new retrofit.Callback<ReceivedCommentListsResponse>() {
            @Override
            public void success(ReceivedCommentListsResponse receivedCommentListsResponse, retrofit.client.Response response) {

                if (receivedCommentListsResponse.getRetCode().equals("100")) {
                    List<ReceivedCommentListsEntity> receivedCommentListsEntities = receivedCommentListsResponse.getResult();
                    // An empty next page only marks the end of the list. The empty layout is not
                    // touched, because earlier rows are still shown.
                    if (receivedCommentListsEntities == null || receivedCommentListsEntities.isEmpty()) {// 没数据
                        isEndOfList = true;
                        doHideFooterView();
                        isInLoading = false;
                        hideRefresh();
                        return;
                    }

                    if(receivedCommentListsEntities.size() < 10){
                        isEndOfList = true;
                        recyclerView.addFooterEnd(false);
                    }else{
                        isEndOfList = false;
                        recyclerView.addFooterLoading();
                    }

                    // Next pages are appended to the list but not saved, so the stored cache holds
                    // only the latest first page.
                    mList.addAll(receivedCommentListsEntities);
                    updateCommentListReminder();
                    mAdapter.notifyDataSetChanged();
                    lastReviewDate = receivedCommentListsEntities.get(receivedCommentListsEntities.size() - 1).getCreateDate();
                } else {
                    ToastUtil.show(ReceivedCommentListActivity.this, receivedCommentListsResponse.getRetMessage());
                }
                isInLoading = false;
                hideRefresh();
            }

            @Override
            public void failure(RetrofitError error) {
                isInLoading = false;
                if(!isInTouch)recyclerView.smoothHideFooterEnd();//隐藏View
                hideRefresh();
                ToastUtil.show(ReceivedCommentListActivity.this, R.string.bad_network_state);
            }
        });
    }

    /**
     * 没数据时的UI界面显示
     */
    private void showEmptyContentLayout() {
        // Shown only when mList holds no rows, so cached rows keep it hidden even when the server
        // returns nothing.
        if (mList.isEmpty()) {//没数据
            mEmptyContentLayout.setVisibility(View.VISIBLE);
        } else {//有数据
            mEmptyContentLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClickWhole(int dynamicId, int dynamicType,int reviewCount) {

        mReminderMap.put(dynamicId, reviewCount);
        saveReminderToDB(dynamicId);
        updateCommentListReminder();
        mAdapter.notifyDataSetChanged();
        Intent intent = new Intent(ReceivedCommentListActivity.this, ReceivedCommentDetailsActivity_.class);
        intent.putExtra("dynamicId", dynamicId);
        intent.putExtra("dynamicType", dynamicType);
        startActivity(intent);

        MobclickAgent.onEvent(this, "sddpl-pllb");
    }

    @Override
    public void onClickPhoto(int dynamicId) {

    }

    @Override
    public void onClickUser(int memberId, int dynamicId) {

    }

    @Override
    public void onClick(View v) {

        // The back button and the title both close the screen.
        if (v.getId() == R.id.common_head_back) {
            finish();
        }
        if (v.getId() == R.id.common_head_title) {
            finish();
        }

    }


    /**
     * A refresh may start only when no fetch is running.
     */
    protected boolean prepareRefresh() {
        return !isInLoading;
    }

    protected void onRefreshStarted() {
        getReceivedCommentList();
    }

    @Override
    public void showRefresh() {

    }

    @Override
    public void hideRefresh() {
        // Stops the loading animation at once and clears the pull-to-refresh state after 200 ms.
        ToolUtils.stopAnimation(progress);
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }

    /**
     * 更新本地返回消息的浏览次数
     */
    private void updateCommentListReminder(){
        // Rows with no entry in mReminderMap get a click count of 0.
        for (ReceivedCommentListsEntity commentList : mList) {
            Integer count = mReminderMap.get(commentList.getDynamicId());
            commentList.setClickCount(count != null ? count: 0);
        }
    }

    /**
     * 从数据库中得到数据
     */
    @Background
    protected void getCachedFromDB() {
        int memberId = UserUtil.getMemberId();
        // The member id is passed as a string argument to the myMemberId filter, so only this
        // member's cached rows are loaded.
        List<ReceivedCommentListsEntity> list = ReceivedCommentListsEntity.find(ReceivedCommentListsEntity.class, "myMemberId = ?", memberId+"");
        updateReceivedCommentList(list);
    }

    /**
     * 保存列表数据到数据库
     */
    @Background
    protected void saveListToDB(List<ReceivedCommentListsEntity> list) {
        int memberId = UserUtil.getMemberId();
        // Deletes every stored row of this member, then stamps each new row with the member id so
        // that getCachedFromDB can find it again.
        ReceivedCommentListsEntity.deleteAll(ReceivedCommentListsEntity.class, "myMemberId = ?", memberId+"");
        for (ReceivedCommentListsEntity commentListsEntity : list) {
            commentListsEntity.setMyMemberId(memberId);
        }
        ReceivedCommentListsEntity.saveInTx(list);
    }

    /**
     * 在主线程中更新列表
     * @param list
     */
    @UiThread
    protected void updateReceivedCommentList(List<ReceivedCommentListsEntity> list){

        // Cached rows are added before the first network request, which then either keeps them or
        // replaces them. The progress animation stops now only if there was a cache; otherwise it
        // runs until the request ends.
        mList.addAll(list);
        updateCommentListReminder();
        notifyAdapterDataSetChanged();
        getReceivedCommentList();
        if(!list.isEmpty()){
            ToolUtils.stopAnimation(progress);//有缓存数据，停止动画
        }
    }

    private void notifyAdapterDataSetChanged(){
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // Asks the list to check whether it should hide the footer 100 ms after the redraw
            // request, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.checkIfHideFootView();//隐藏View
                }
            },100);
        }
    }

    /**
     * 从数据库中得到提醒列表
     */
    @Background
    protected void getReminderFromDB() {
        int memberId = UserUtil.getMemberId();
        // Loads every stored reminder of this member; when these are applied on the UI thread, the
        // cached list load starts next.
        List<CommentListReminderEntity> list = CommentListReminderEntity.find(CommentListReminderEntity.class, "myMemberId = ?", memberId+"");
        updateCommentReminderList(list);
    }

    /**
     * 保存提醒到数据库
     * @param dynamicId
     */
    @Background
    protected void saveReminderToDB(int dynamicId) {
        int memberId = UserUtil.getMemberId();
        // Removes the stored row for this member and dynamic before this dynamic's map entry is
        // written back.
        CommentListReminderEntity.deleteAll(CommentListReminderEntity.class, "myMemberId = ? and dynamicId = ?", memberId+"", dynamicId+"");
        // Map keys are unique, so this list holds at most one row, the one for the given
        // dynamicId. If that id is missing from the map, the deleted row is not written back.
        List<CommentListReminderEntity> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : mReminderMap.entrySet()) {
            if (entry.getKey() != dynamicId) continue;
            CommentListReminderEntity reminderEntity = new CommentListReminderEntity();
            reminderEntity.setMyMemberId(memberId);
            reminderEntity.setDynamicId(entry.getKey());
            reminderEntity.setClickCount(entry.getValue());
            list.add(reminderEntity);
        }
        CommentListReminderEntity.saveInTx(list);
    }

    /**
     * 在主线程中更新提醒map
     * @param list
     */
    @UiThread
    protected void updateCommentReminderList(List<CommentListReminderEntity> list){

        // If several stored rows share a dynamicId, the later one overwrites the earlier in the
        // map.
        for (CommentListReminderEntity commentListReminderEntity : list) {
            mReminderMap.put(commentListReminderEntity.getDynamicId(), commentListReminderEntity.getClickCount());
        }
        // Loads the cached list only after the reminders are in the map, so the first redraw
        // already shows the stored click counts.
        getCachedFromDB();
    }

    protected boolean isBottom() {

        // True only when the last visible position is the final adapter position. Both values are
        // logged under the "scroll" tag.
        int last = mLayoutManager.findLastVisibleItemPosition();
        int count = mLayoutManager.getItemCount();
        L.d("scroll", " last:" + last + "  count:" + count);
        if (last == count - 1) {
            return true;
        }
        return false;
    }
}
