/*
 * Shows a paged list of tools under a title taken from the TOOL_LIST_NAME extra. On start it shows
 * the database cache read in the background, then fetches page 1 from the server, which replaces
 * both the shown list and the cache. Scrolling near the bottom fetches later pages and appends
 * them without caching. isInLoading, isEndOfList and curPageNo are shared by both requests and the
 * scroll listener: scrolling starts no request while one runs, and paging stops after an empty
 * page. Tapping an item opens the tool and logs an analytics event.
 */
package com.lordenix.android.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.ToolListAdapter;
import com.lordenix.android.models.ToolInfoEntity;
import com.lordenix.android.models.response.ToolListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolJumpHelper;
import com.lordenix.android.widgets.observableScrollView.FooterRecyclerView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 工具列表页面
 */
@EActivity(R.layout.activity_tool_list)
public class ToolListActivity extends BaseActivity  implements ToolListAdapter.IClickItem {
    /**
     * Intent extra key for the name shown as the toolbar title.
     */
    public static final String TOOL_LIST_NAME = "tool_list_name";
    private String mToolListName;
    /**
     * Page size sent with every request.
     */
    private static final int PAGE_COUNT = 30;
    /**
     * True while a request runs. The scroll listener starts no load while it is set.
     */
    private boolean isInLoading = false;
    /**
     * Set when the server returns an empty page. Nothing here clears it, so paging stays stopped
     * for the life of the activity.
     */
    private boolean isEndOfList = false;

    //加载更多时请求的页数
    private int curPageNo = 1;

    /**
     * Every update changes this list in place and then calls notifyDataSetChanged on the adapter.
     */
    private List<ToolInfoEntity> mList;

    private LinearLayoutManager mLayoutManager;

    private ToolListAdapter mAdapter;

    @ViewById(R.id.recycler_view)
    FooterRecyclerView recyclerView;

    @ViewById(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * The toolbar needs the list name first. The recycler setup then starts the cache read and,
     * through it, the first network fetch.
     */
    @AfterViews
    void initData(){
        mToolListName = getIntent().getStringExtra(TOOL_LIST_NAME);
        initToolbar();
        setupRecyclerView();

    }

    /**
     * 初始化ToolBar
     * 包含标题和返回按钮
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_list_toolbar);
        //设置Toolbar标题
        toolbar.setTitle("");
        // The empty toolbar title keeps the default title hidden, so only this TextView shows the
        // list name.
        toolbarTitle.setText(mToolListName);

        setSupportActionBar(toolbar);
        // 设置返回按键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The adapter must exist before the cache read, because updateToolList fills mList and
     * notifies the adapter.
     */
    protected void setupRecyclerView() {
        setAdapter();
        setLayoutManager();
        getCachedFromDB();
    }

    protected void setAdapter(){
        mList = new ArrayList<>();
        mAdapter = new ToolListAdapter(this, mList);
        mAdapter.setIClickItem(this);
        recyclerView.setAdapter(mAdapter);
    }

    protected void setLayoutManager() {
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Example: with 30 items (positions 0 to 29), once position 28 is the last visible one, 28
        // >= 28 holds and the next page loads. This happens only when no request is running and
        // the end has not been reached. dy > 0 limits it to downward scrolls.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();

                // 滑到接近底部时加载更多
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && !isInLoading
                        && !isEndOfList) {
                    getToolRefreshList();
                }
            }
        });
    }

    /**
     * 获取工具列表
     */
    private void getToolList() {
        // Always requests page 1. Without a network nothing happens and the cached list stays on
        // screen.
        if (DeviceUtils.CheckNetwork(ToolListActivity.this)) {
            isInLoading = true;
            RetrofitFactory.getService(this).getToolList(PAGE_COUNT,1, new retrofit.Callback<ToolListResponse>() {
                @Override
                public void success(ToolListResponse entity, Response response) {
                    isInLoading = false;
                    if (entity.getRetCode().equals("100")) {
                        List<ToolInfoEntity> data = entity.getResult();
                        if (data != null && !data.isEmpty()) {
                            // Only a non-empty first page is written to the cache. Later pages are
                            // never stored.
                            saveListToDB(data);
                            //获取数据成功后，进行刷新
                            mList.clear();
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                            // After a successful first page, curPageNo goes from 1 to 2, so the
                            // next scroll load requests page 2.
                            curPageNo ++;
                        } else {
                            // An empty first page also stops paging.
                            isEndOfList = true;
                        }
                    } else {
                        ToastUtil.show(ToolListActivity.this, entity.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isInLoading = false;
                    // The footer is hidden only when isInTouch is not set.
                    if (!isInTouch) {
                        recyclerView.smoothHideFooterEnd();
                    }
                }
            });
        }
    }

    /**
     * 上拉加载更多
     */
    private void getToolRefreshList() {
        // Requests page curPageNo. If the first network fetch did not succeed, curPageNo is still
        // 1, so this load replaces the cached items instead of appending to them. From page 2 on,
        // results are appended.
        if (DeviceUtils.CheckNetwork(ToolListActivity.this)) {
            isInLoading = true;
            RetrofitFactory.getService(ToolListActivity.this).getToolList(PAGE_COUNT,curPageNo, new retrofit.Callback<ToolListResponse>() {
                @Override
                public void success(ToolListResponse entity, Response response) {
                    isInLoading = false;
                    if (entity.getRetCode().equals("100")) {
                        List<ToolInfoEntity> data = entity.getResult();
                        if (data != null && !data.isEmpty()) {
                            //加载更多时追加数据（第一页则替换缓存内容），不再存数据库
                            if (curPageNo == 1) {
                                mList.clear();
                            }
                            mList.addAll(data);
                            mAdapter.notifyDataSetChanged();
                            curPageNo ++;
                        } else {
                            isEndOfList = true;
                        }
                    } else {
                        // A retCode other than "100" only shows the server message and leaves the
                        // paging state as it is, so the next qualifying scroll requests the same
                        // page again.
                        ToastUtil.show(ToolListActivity.this, entity.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isInLoading = false;
                    if (!isInTouch) {
                        recyclerView.smoothHideFooterEnd();
                    }
                }
            });
        }
    }

    /**
     * Called for a tap on an item. The tool's type, id, title and url go to ToolJumpHelper, and
     * the title is also sent as the label of the analytics event.
     */
    @Override
    public void onClickWhole(int type, int id, String title, String url) {
        ToolJumpHelper.jumpToTool(this,type,id,title,url);

        //友盟统计
        MobclickAgent.onEvent(this, "gjrk_fx-gjlb", title);
    }

    /**
     * Runs off the UI thread. All stored tools are deleted before the new list is saved in one
     * transaction, so the table holds only the latest first page.
     */
    @Background
    protected void saveListToDB(List<ToolInfoEntity> data){
        ToolInfoEntity.deleteAll(ToolInfoEntity.class);
        ToolInfoEntity.saveInTx(data);
    }

    /**
     * Reads the whole table in the background and hands it to the UI thread. An empty table just
     * shows an empty list until the network fetch returns.
     */
    @Background
    protected void getCachedFromDB(){
        final List<ToolInfoEntity> data = ToolInfoEntity.listAll(ToolInfoEntity.class);
        updateToolList(data);
    }

    /**
     * Replaces the shown items with the cached ones and only then starts the network fetch. The
     * cache read therefore cannot overwrite a fresher server result.
     */
    @UiThread
    protected void updateToolList(List<ToolInfoEntity> data){
        mList.clear();
        mList.addAll(data);
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        getToolList();
    }

    /**
     * The home (up) button closes the page. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                //点击返回按钮时关闭页面
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    /**
     * A refresh may start only when no request is running.
     */
    protected boolean prepareRefresh() {
        return !isInLoading;
    }

    //Judge the scroll if is been to bottom.
    protected boolean isBottom() {
        // True only when the very last item is visible. For 30 items, position 29 must be the last
        // visible one.
        int last = mLayoutManager.findLastVisibleItemPosition();
        int count = mLayoutManager.getItemCount();

        L.d("scroll", " last:" + last + "  count:" + count);
        return (last == count - 1);
    }
}
