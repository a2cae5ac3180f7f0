/*
 * Shows the paged list of users who liked ("点赞人") the dynamic whose ID comes in the DYNAMIC_ID
 * extra. getData requests one page at a time, using timesTamp as a cursor. Each non-empty page is
 * appended to the adapter and moves the cursor to its last item's laud date. An empty page, a null
 * response or any retCode other than "100" sets isEnd. A scroll listener asks for the next page
 * near the bottom, while isLoading stops requests from overlapping. EventBus delivers DoAttention
 * events, which update the attention status of the adapter row at the adapter's tag.
 */
package com.lordenix.android.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.DetailAlikeAdapter;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.Liu;
import com.lordenix.android.models.QueryLius;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DetailAlikeActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;
    private FamiliarRecyclerView alike_recyclerView;
    private DetailAlikeAdapter detailAlikeAdapter;
    private List<Liu> liuList;
    public static final String DYNAMIC_ID = "dynamicId";
    /**
     * Stays -1 when the extra is missing; that value is still sent with the request.
     */
    private int dynamicId; //点赞的动态ID
    /**
     * Paging cursor sent with each request; it starts at the current time and later holds the laud
     * date of the last item loaded.
     */
    private long timesTamp = System.currentTimeMillis();
    /**
     * Once true, scrolling never requests another page in this activity instance.
     */
    private boolean isEnd = false;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_gridlayout);
        dynamicId = getIntent().getIntExtra(DYNAMIC_ID, -1);
        // Registration is paired with the unregister in onDestroy so the bus does not keep
        // delivering to a finished activity.
        EventBus.getDefault().register(this);
        initView();
        getData();
    }

    private void initView(){
        setImmerseLayout();
        Toolbar toolbar = (Toolbar)findViewById(R.id.detail_alike_toolbar);
        toolbar.setTitle("");
        tv_title = (TextView)findViewById(R.id.detail_alike_toolbarTitle);
        tv_title.setText("点赞人");
        tv_title.setOnClickListener(this);
        setSupportActionBar(toolbar);

        alike_recyclerView = (FamiliarRecyclerView)findViewById(R.id.alike_recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        alike_recyclerView.setLayoutManager(mLayoutManager);
        detailAlikeAdapter = new DetailAlikeAdapter(this);
        alike_recyclerView.setAdapter(detailAlikeAdapter);
        alike_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = alike_recyclerView.getLastVisiblePosition();
                int totalItemCount = detailAlikeAdapter.getItemCount();
                //lastVisibleItem >= totalItemCount - 1 表示剩下1个item自动加载
                // dy>0 表示向下滑动
                boolean needLoad = lastVisibleItem >= totalItemCount - 1 && dy > 0;
                // For example, with 20 items loaded, a downward scroll that shows position 19
                // meets 19 >= 19 and loads the next page.
                if (needLoad && !isEnd && !isLoading) {
                    getData();
                }
            }
        });

    }


    private void getData(){
        // Set before the call so that scroll events arriving while the request is in flight do not
        // start a second one.
        isLoading = true;
        RetrofitFactory.getService(this).queryLaudList(dynamicId, timesTamp, new Callback<QueryLius>() {
            @Override
            public void success(QueryLius liu, Response response) {
                isLoading = false;

                if (liu != null && liu.getRetCode().equals("100")){
                    // An empty first page marks the end, because its last item sets the cursor.
                    if (liuList == null) {
                        liuList = liu.getResult();
                        if (liuList == null || liuList.isEmpty()) {
                            isEnd = true;
                        } else {
                            detailAlikeAdapter.addData(liuList);
                            // Moves the cursor to the last item's laud date so the next request
                            // continues after it.
                            timesTamp = liuList.get(liuList.size() - 1).getLaudDate();
                        }
                    }else{
                        if (liu.getResult() != null && !liu.getResult().isEmpty()){
                            detailAlikeAdapter.addData(liu.getResult());
                            timesTamp = liu.getResult().get(liu.getResult().size() - 1).getLaudDate();

                        }else{
                            isEnd = true;
                        }
                    }

                } else {
                    isEnd = true;
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Failure clears isLoading but leaves isEnd false, so a later scroll retries with
                // the same cursor.
                isLoading = false;
                if (error != null && error.getMessage() != null) {
                    L.d(error.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean stationRowData = false;
        switch (item.getItemId()) {
            // The toolbar's home button closes the list.
            case android.R.id.home:
                finish();
                stationRowData = true;
                break;
            default:
                stationRowData = super.onOptionsItemSelected(item);
        }
        return stationRowData;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.detail_alike_toolbarTitle:
                finish();
                break;
        }
    }

    /**  订阅已关注好友消息  */
    public void onEventMainThread(DoAttention doAttention){
        String data = doAttention.getAction();
        L.d("data = [" + data + "]");
        if (!StringUtils.isEmpty(data)) {
            // The adapter's tag is used as an index into its data, so it must point at a loaded
            // row when the event arrives.
            int tag = detailAlikeAdapter.getTag();
            if (data.equals("add_attention")){
                // On "add_attention", status 2 becomes 3 and 0 becomes 1; other values are left
                // unchanged.
                int attentionType = detailAlikeAdapter.getData().get(tag).getAttentionStatus();
                if (attentionType == 2){
                    detailAlikeAdapter.getData().get(tag).setAttentionStatus(3);
                }else if (attentionType == 0){
                    detailAlikeAdapter.getData().get(tag).setAttentionStatus(1);
                }
            } else if (data.equals("cancel_attention")){
                // On "cancel_attention", the status is reset to 0 whatever it was before.
                detailAlikeAdapter.getData().get(tag).setAttentionStatus(0);
            }
            // Refreshes every row, because the changed position is not passed to the adapter.
            detailAlikeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
