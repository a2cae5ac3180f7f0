/*
 * Shows the circles joined by one member (mQueryMemberId) as a scrolling list, loading them from
 * the network when a connection exists and from a local database cache otherwise. onCreateView
 * inflates the layout once, adds a blank header, links scrolling to the host activity, starts
 * initData and registers for EventBus events. A successful fetch refills mCircleEntities, writes a
 * copy to the database in the background and binds the adapter; a failed fetch falls back to the
 * cache. The adapter is built around the same mCircleEntities instance, so later loads change that
 * list in place and only call notifyDataSetChanged. initData reads mQueryMemberId during
 * onCreateView, so setQueryMemberId needs to be called before the view is created.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lordenix.android.R;
import com.lordenix.android.activities.CircleDetailActivity_;
import com.lordenix.android.activities.CircleVoteDetailActivity_;
import com.lordenix.android.activities.UserHomeActivity;
import com.lordenix.android.adapters.UserHomeCircleListAdapter;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.response.MyCircleResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class UserHomeCircleFragment extends Fragment implements FamiliarRecyclerView.OnItemClickListener, UserHomeActivity.OnActivityScroll {
    protected ObservableRecyclerView mRecyclerView;
    /**
     * Inflated only once and kept, so later onCreateView calls return the same view tree with its
     * existing header.
     */
    protected View mView;
    protected View mEmptyView;

    protected RetrofitService retrofitService;
    protected UserHomeCircleListAdapter mAdapter;
    /**
     * Replaced by a fresh list in each initData call; once initAdapter has run, the adapter reads
     * this same instance.
     */
    protected List<CircleEntity> mCircleEntities;
    boolean isPrepared;
    /**
     * Handed to ToolUtils.showProgressDialog, which returns the dialog to keep; each load path
     * dismisses it when it finishes.
     */
    Dialog loadingDialog;
    /**
     * Keys the cached rows (together with extra = 3) and decides the empty-state text by
     * comparison with UserUtil.getMemberId().
     */
    int mQueryMemberId;

    protected boolean isFirstLoading = true;
    protected ImageView empty_pic;
    protected TextView empty_status;

    public void setRetrofitService(RetrofitService retrofitService) {
        this.retrofitService = retrofitService;
    }

    public void setLoadingDialog(Dialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }


    public void setQueryMemberId(int queryMemberId) {
        L.d("queryMemberId = " + queryMemberId);
        mQueryMemberId = queryMemberId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        L.d("UserHomeCircleFragment onCreateView");
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_userhome_circle_list, container, false);
        }
        mRecyclerView = (ObservableRecyclerView) mView.findViewById(R.id.scroll);
        Activity parentActivity = getActivity();
        // Scroll callbacks and touch interception are wired only when the host activity implements
        // ObservableScrollViewCallbacks.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            mRecyclerView.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            mRecyclerView.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // Because mView is reused, the header may already be there; this check keeps it from being
        // added twice.
        if (mRecyclerView.getHeaderViewsCount() == 0) {
            mRecyclerView.addHeaderView(initPlaceHolderHeardView());
        }
        mRecyclerView.setOnItemClickListener(this);
        isPrepared = true;
        initData();
        EventBus.getDefault().register(this);
        return mView;
    }

    /**
     * Builds a blank full-width view whose height is the user_home_tab_height dimension, used as
     * the list's first header.
     */
    protected View initPlaceHolderHeardView() {
        View headerView = new View(getActivity());

        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_tab_height);
        // LayoutParams(int width, int height) in AbsListView.
        headerView.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight));
        return headerView;
    }

    /**
     * Builds a blank full-width view of height user_home_footer_height; addFooterIfNotEnoughHeight
     * is the only caller.
     */
    protected View initPlaceHolderFooterView() {
        View headerView = new View(getActivity());

        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_footer_height);
        // LayoutParams(int width, int height) in AbsListView.
        headerView.setLayoutParams(new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight));
        return headerView;
    }


    /**
     * Called through UserHomeActivity.OnActivityScroll; y and delta are passed on as scrollY and
     * previousFirstVisibleItem.
     */
    @Override
    public void setScroll(int y, int delta) {
        setScrollY2(y, delta);
    }

    /**
     * Turns a pixel scroll into an item position plus an offset, using the height of the first
     * child. Example: scrollY 450, child height 200, second argument 100 (less than 450) gives
     * position 450 / 200 = 2 and offset 450 % 200 = 50, so the list scrolls to item 2 shifted up
     * by 50 px. If the second argument is at least scrollY, the list goes to position 0 shifted by
     * the full scrollY.
     */
    public void setScrollY2(int scrollY, int previousFirstVisibleItem) {
        View view = getView();
        if (view == null) {
            return;
        }
        ObservableRecyclerView v = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        if (v == null) {
            return;
        }

        // The first child supplies the row height, so nothing is moved until the list has at least
        // one child laid out.
        View child = v.getChildAt(0);
        if (child == null) {
            return;
        }

        int previousScrolled = scrollY;
        if (previousFirstVisibleItem < scrollY) {
            // Here record the previousFirstVisibleItem is the first visible item position
            previousFirstVisibleItem = previousScrolled / child.getHeight();
            scrollY = previousScrolled % child.getHeight();
        } else {
            previousFirstVisibleItem = 0;
            scrollY = previousScrolled;
        }

        // scrollToPositionWithOffset exists only on LinearLayoutManager, so other managers are
        // left alone.
        RecyclerView.LayoutManager lm = v.getLayoutManager();
        if (lm != null && lm instanceof LinearLayoutManager) {
            ((LinearLayoutManager) lm).scrollToPositionWithOffset(previousFirstVisibleItem, -scrollY);
        }
    }

    void initData() {
        loadingDialog = ToolUtils.showProgressDialog(getActivity(), loadingDialog);
        // Starts from an empty list that whichever source is chosen below will fill.
        mCircleEntities = new ArrayList<>();
        if (DeviceUtils.CheckNetwork(getActivity())) {
            fetchCircleList();
        } else {
            loadCachedFromDB(); // 本地缓存的
        }
        // Cleared as soon as loading starts, not when it ends, because the network path completes
        // asynchronously.
        isFirstLoading = false;
    }

    /**
     * Runs on a background thread and reads the rows that saveToDB writes under the same member id
     * and extra value 3.
     */
    @Background
    protected void loadCachedFromDB() {
        L.d("loadCachedFromDB = " + mQueryMemberId);
        // Filled in place: the adapter, once made, holds this same list.
        mCircleEntities.clear();
        mCircleEntities.addAll(CircleEntity.find(CircleEntity.class, "myMemberId = ? and extra = ?",
                String.valueOf(mQueryMemberId), String.valueOf(3)));
        L.d("mCircleEntities = " + mCircleEntities.toString());
        // With no cached rows, no adapter or empty view is set; a network-error toast is shown
        // instead.
        if (!mCircleEntities.isEmpty()) {
            initAdapter();
        } else {
            ToastUtil.show(getActivity(), R.string.publish_network_error);
        }
        // The dialog is dismissed whether or not any rows were found.
        ToolUtils.dismissProgressDialog(loadingDialog);
    }


    void fetchCircleList() {
        L.d("fetchCircleList");
        retrofitService = RetrofitFactory.getService(getActivity());
        retrofitService.getMyCircleList(mQueryMemberId, new Callback<MyCircleResponse>() {
            @Override
            public void success(MyCircleResponse myCircleResponse, Response response) {
                // Only return code "100" counts as success; any other code leaves the list and
                // adapter as they were and just closes the dialog.
                if ("100".equals(myCircleResponse.getRetCode())) {
                    List<CircleEntity> circleEntities = myCircleResponse.getResult();
                    //清空旧数据
                    if (!mCircleEntities.isEmpty()) {
                        mCircleEntities.clear();
                    }

                    // A null result still ends with initAdapter on the now-empty list, so the
                    // empty view is shown.
                    if (circleEntities != null) {
                        mCircleEntities.addAll(circleEntities);
                        // The same entity objects that were just added to mCircleEntities are
                        // tagged and stored in the background.
                        saveToDB(circleEntities);
                    }
                    initAdapter();
                }
                ToolUtils.dismissProgressDialog(loadingDialog);
            }

            @Override
            public void failure(RetrofitError error) {
                // After closing the dialog here, the cache is loaded as a fallback, and
                // loadCachedFromDB dismisses the same dialog again when it is done.
                ToolUtils.dismissProgressDialog(loadingDialog);
                loadCachedFromDB();
            }
        });
    }

    @Background
    protected void saveToDB(List<CircleEntity> circleEntities) {
        CircleEntity.deleteAll(CircleEntity.class, "myMemberId = ? and extra = ?",
                                    String.valueOf(mQueryMemberId), String.valueOf(3));
        int size = circleEntities.size();
        for (int i = 0; i < size; i++) {
            CircleEntity circleEntity = circleEntities.get(i);
            circleEntity.setMyMemberId(mQueryMemberId);
            circleEntity.setExtra(3);
        }
        CircleEntity.saveInTx(circleEntities);
    }

    /**
     * Forced onto the UI thread because loadCachedFromDB calls it from a background thread.
     */
    @UiThread
    protected void initAdapter() {
        // The first call builds the empty view and adapter; later calls only notify, since the
        // adapter already holds mCircleEntities.
        if (mAdapter == null) {
            if (mEmptyView == null) {
                mEmptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_data, null);
                if (empty_pic == null) {
                    empty_pic = (ImageView) mEmptyView.findViewById(R.id.empty_pic);
                }
                if (empty_status == null) {
                    empty_status = (TextView) mEmptyView.findViewById(R.id.empty_status);
                }
                // On another member's page the empty text becomes "this user has not joined any
                // circle"; on one's own page the layout's default text stays.
                if (mQueryMemberId != UserUtil.getMemberId()) {  //访问的是别人，提示 此用户未加入任何圈子
                    empty_status.setText(R.string.this_user_not_join_any_circle_yet);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mEmptyView.setLayoutParams(params);
                mRecyclerView.setEmptyView(mEmptyView, true);
            }
            mAdapter = new UserHomeCircleListAdapter(getActivity(), mCircleEntities);
            mRecyclerView.setAdapter(mAdapter);
            // Runs only when the adapter is first created.
            addFooterIfNotEnoughHeight();
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Estimates how many rows fill the screen as screen height divided by row height, for example
     * 1920 / 160 = 12, and adds one blank footer when the list holds between 1 and 11 circles. The
     * footer-count check keeps it to one footer.
     */
    private void addFooterIfNotEnoughHeight() {
        if (mRecyclerView.getFooterViewsCount() == 0) {
            float spaceHeight = DisplayUtils.getScreenHeight(getActivity());
            int itemNum = (int) (spaceHeight / getActivity().getResources().
                    getDimension(R.dimen.user_home_circle_list_item_height));

            // With zero circles no footer is added and the empty view is shown instead.
            if (mCircleEntities.size() > 0 && mCircleEntities.size() < itemNum) {
                mRecyclerView.addFooterView(initPlaceHolderFooterView());
                L.d("scroll", " add footer when circle size less. " + itemNum);
            }
        }
    }

    @Background
    void dealMyCircleData(MyCircleResponse data) {
        L.e("保存我加入的圈子到本地，用于首页显示");
        if (data.getResult() != null && data.getResult().size() > 0)
        {

            ArrayList<ChannelItem> cArray = new ArrayList<ChannelItem>();
            for (CircleEntity item: data.getResult()) {
                ChannelItem channelItem =new ChannelItem();
                channelItem.setTitle(item.getTitle());
                channelItem.setTopicId(item.getTopicId());
                channelItem.setLoginMemberId(UserUtil.getMemberId());  //多个账号，区分取消
                cArray.add(channelItem);
            }
            try {
                // First pass: deletes every stored ChannelItem whose topic id is missing from the
                // response.
                List<ChannelItem> dItems = ChannelItem.listAll(ChannelItem.class);
                if (dItems.size() > 0 && cArray.size() > 0)
                {

                    for (ChannelItem it:dItems)
                    {
                        boolean flag = false;
                        for (ChannelItem dIt:cArray)
                        {
                            if (it.getTopicId() - dIt.getTopicId() == 0)
                            {
                                flag = true;
                                break;
                            }
                        }

                        if (!flag)
                        {
                            it.delete();
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                // Second pass, in orderId order: for each response item, stored items ahead of its
                // match are numbered 0, 1, … and saved, and response items with no match are
                // appended with orderId counting up from the stored count. Example: stored A(0),
                // B(1) and response B, C leave A = 0, B = 1 and add C with 2.
                List<ChannelItem> dItems = ChannelItem.find(ChannelItem.class,"", null, "", "orderId asc", "");
                int size = dItems.size();
                if (cArray.size() > 0)
                {
                    if (dItems != null && dItems.size() > 0)
                    {

                        for (ChannelItem dIt:cArray)
                        {
                            boolean flag = false;
                            int i = 0;
                            for (ChannelItem it:dItems)
                            {
                                if (it.getTopicId() - dIt.getTopicId() == 0)
                                {
                                    flag = true;
                                    break;
                                }
                                it.setOrderId(i);
                                i++;
                                it.save();
                            }

                            if (!flag)
                            {
                                dIt.setOrderId(size);
                                size++;
                                dIt.save();
                            }
                        }
                    }
                    else if (cArray.size() > 0)
                    {
                        int num = 0;
                        for (ChannelItem item:cArray)
                        {
                            item.setOrderId(num);
                            num++;
                            item.save();
                        }
                    }
                }


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /*-----------------click  -----------------------*/
    @Override
    public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
        L.i("onItemClick postion = " + position);
        MobclickAgent.onEvent(getActivity(), "grzy-qzlb");
        // The clicked position is used directly as an index into mCircleEntities.
        CircleEntity circleEntity = mCircleEntities.get(position);
        if (circleEntity != null) {
            int topicId = circleEntity.getTopicId();
            Intent intent = new Intent();
            intent.putExtra("key_topic_id", topicId);

            // Type 1 opens the circle detail screen and type 2 the vote detail screen, each given
            // the topic id under "key_topic_id"; any other type does nothing.
            switch (circleEntity.getType()) {
                case 1:
                    GoPageUtil.jumpToActivity(getActivity(), CircleDetailActivity_.class, intent);
                    break;
                case 2:
                    GoPageUtil.jumpToActivity(getActivity(), CircleVoteDetailActivity_.class, intent);
                    break;
                default: break;
            }
        }
    }

    /**
     * EventBus delivers posted String events to this method; only "attenioned_circle" and
     * "quite_circle" trigger a new fetch, and all other strings are ignored.
     */
    public void onEvent(String data) {
        L.d("circlefragment onEvent:" + data);
        if (!StringUtils.isEmpty(data) && (data.equals("attenioned_circle") || data.equals("quite_circle"))) {
            fetchCircleList();
        }

    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView so that EventBus no longer delivers events
        // to this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
