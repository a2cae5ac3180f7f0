/*
 * Shows the current member's list of TopicDynamicEntity items in a RecyclerView. It loads them
 * first from a local database cache, then from the getMyLiu service, and appends further pages as
 * the user scrolls. setupRecyclerView builds the adapter and layout manager, then starts
 * getCachedFromDB on a background thread. That method hands the cached rows to updateMyLiuDynamic
 * on the UI thread, which shows them and only then calls getMyLiu for the newest page. Paging
 * sends lastLaudDate as a cursor, and both request paths and the footer logic share the inherited
 * loading flag, isDataInEnd and isInTouch.
 */
package com.lordenix.android.activities.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lordenix.android.R;
import com.lordenix.android.adapters.CircleDetailsAdapter2;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.response.MyLiuDynamicListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.WrapContentLinearLayoutManager;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyLiuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@EFragment
public class MyLiuFragment extends FavorFragment {
    /**
     * Bundle keys shared by newInstance and onCreate so the written and read names stay in step.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @ViewById(R.id.empty_content_layout)
    RelativeLayout mEmptyContentLayout;

    /**
     * Paging cursor holding the laud date of the last loaded item, sent by
     * getMyLiuFreshDynamicList. It starts at 0 and is set from the last cached row in
     * getCachedFromDB and from the last item of every non-empty page. The first-page request does
     * not use it and sends -1 instead.
     */
    private long lastLaudDate = 0;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyLiuFragment.
     */
    public static MyLiuFragment newInstance(String param1, String param2) {
        MyLiuFragment fragment = new MyLiuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public MyLiuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor instead of
        // newInstance, so both params stay null then.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_my_liu, container, false);
    }

    @Override
    protected void setupRecyclerView() {
        // Order matters: mList and mAdapter must exist before getCachedFromDB, whose UI-thread
        // follow-up appends into mList and notifies the adapter, and mLayoutManager must be set
        // before scroll events read it.
        setAdapter();
        setLayoutManager();
        getCachedFromDB();
    }
    @Override
    protected void setLayoutManager() {
        // Kept in mLayoutManager because the scroll listener below reads its last visible position
        // and item count.
        mLayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recy, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling stops, re-check whether the footer should show the end marker or
                // be hidden.
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    doHideFooterView();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page when the last visible position is within two of the item
                // count while moving down (dy > 0); with 20 items, reaching position 18 triggers
                // it. The loading flag and isDataInEnd stop repeated scroll events from sending
                // duplicate or pointless requests.
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
                    if (!getNetLoading() && !isDataInEnd)
                        getMyLiuFreshDynamicList();
                }
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {
                // While a finger is on the list, isInTouch holds back footer changes until it
                // lifts.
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
        recyclerView.addOnScrollListener(videoScrollerListener);
    }

    @Override
    protected void doHideFooterView() {
        // Acts only when the last list item is the last visible position, no touch is active and
        // isBottom() holds. Then an exhausted list shows the end footer and a list with more data
        // but no network hides its footer; with network and more data the footer is left alone.
        if (recyclerView.getLastVisiblePosition() == mList.size() - 1 && !isInTouch && isBottom()) {
            if (isDataInEnd) {
                addFooterEnd();
            } else if (!DeviceUtils.CheckNetwork(getActivity())) {
                smoothHideFooterEnd();
            }
        }
    }
    @Override
    protected void setAdapter() {
        // mList is handed to the adapter here and later filled in place, each change followed by
        // notifyAdapterDataSetChanged; item clicks come back to this fragment through
        // setIClickItem.
        mList = new ArrayList<>();
        mAdapter = new CircleDetailsAdapter2(getActivity(), mList);
        mAdapter.setIClickItem(MyLiuFragment.this);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches the newest page with cursor -1 and makes it the list's content, replacing the cached
     * items unless the first item IDs match. Without network it only shows an error toast, at most
     * once per 5000 ms as TimeUtils.isFastToast decides, and hides the footer if the list is at
     * its end.
     */
    private void getMyLiu() {
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            if (!TimeUtils.isFastToast(5000)) {
                ToastUtil.show(getActivity(), R.string.error_msg);
            }
            if(recyclerView.getLastVisiblePosition() == mList.size() - 1 && !isInTouch && isBottom()) {
                smoothHideFooterEnd();
            }
        } else {
            // A request already running wins; this call is dropped, not queued.
            if (getNetLoading()) {
                return;
            }
            setNetLoading(true);
            int memberId = UserUtil.getMemberId();
            RetrofitFactory.getService(getActivity()).getMyLiu(memberId, -1l,
                    new Callback<MyLiuDynamicListResponse>() {
                        @Override
                        public void success(MyLiuDynamicListResponse dynamicListResponse, Response response) {
                            setNetLoading(false);
                            // Only retCode "100" counts as success; any other code shows the
                            // server's retMessage and leaves the list unchanged, with loading
                            // already cleared above.
                            if (dynamicListResponse.getRetCode().equals("100")) {
                                List<TopicDynamicEntity> topicDynamicEntities = dynamicListResponse.getResult();
                                if (topicDynamicEntities != null && !topicDynamicEntities.isEmpty()) {
                                    // A page shorter than 10 items is taken as the last: 7 items
                                    // sets isDataInEnd and shows the end footer, while 10 keeps
                                    // paging open with a loading footer.
                                    if (topicDynamicEntities.size() < 10) {
                                        isDataInEnd = true;
                                        addFooterEnd(false);
                                    } else {
                                        isDataInEnd = false;
                                        addFooterLoading();
                                    }
                                    // When the IDs match, the return leaves the footer state set
                                    // above in place but skips the cache write, time conversion,
                                    // notify and lastLaudDate update.
                                    if(mList != null && !mList.isEmpty()){
                                        //如果最新的一个数据重复了就不需要再更新了
                                        if(mList.get(0).getID() == topicDynamicEntities.get(0).getID())
                                            return;
                                        else{
                                            // The cache is written before mList is replaced;
                                            // saveListToDB runs on a background thread and tags
                                            // the rows so getCachedFromDB finds them next time.
                                            saveListToDB(topicDynamicEntities);
                                            mList.clear();
                                            mList.addAll(topicDynamicEntities);
                                        }
                                    }else{
                                        saveListToDB(topicDynamicEntities);
                                        mList.addAll(topicDynamicEntities);
                                    }
                                    // Display times are derived from each createDate after the
                                    // items are in mList, ahead of the notify that redraws them.
                                    for (TopicDynamicEntity dynamicEntity : topicDynamicEntities) {
                                        dynamicEntity.setConvert_time(TimeUtils.convert_before2(dynamicEntity.getCreateDate()));
                                    }
                                    notifyAdapterDataSetChanged();
                                    // The last item's laud date becomes the cursor for the next
                                    // getMyLiuFreshDynamicList call.
                                    lastLaudDate = topicDynamicEntities.get(topicDynamicEntities.size() - 1).getLaudDate();
                                }else{
                                    // An empty first page shows the empty layout only if mList is
                                    // empty too, so cached items keep the list visible; the data
                                    // is then marked as ended.
                                    showEmptyContentLayout();
                                    setNetLoading(false);
                                    isDataInEnd = true;
                                    doHideFooterView();
                                }
                            } else {
                                ToastUtil.show(getActivity(), dynamicListResponse.getRetMessage());
                            }

                        }
                        @Override
                        public void failure(RetrofitError error) {
                            // Clearing the loading flag lets a later scroll retry; the footer is
                            // hidden only when no finger is on the list.
                            setNetLoading(false);
                            if(!isInTouch)
                                smoothHideFooterEnd();
                            ToastUtil.show(getActivity(), R.string.bad_network_state);
                        }
                    });
        }
    }

    /**
     * Appends the next page, requested with lastLaudDate as cursor. Unlike getMyLiu it does
     * nothing at all without network, and it shows the loading footer before the request goes out.
     */
    private void getMyLiuFreshDynamicList() {
        if (DeviceUtils.CheckNetwork(getActivity())) {
            if (getNetLoading()) {
                return;
            }
            setNetLoading(true);
            addFooterLoading();
            int memberId = UserUtil.getMemberId();
            RetrofitFactory.getService(getActivity()).getMyLiu(memberId, lastLaudDate,
                    new Callback<MyLiuDynamicListResponse>() {
                        @Override
                        public void success(MyLiuDynamicListResponse dynamicListResponse, Response response) {
                            setNetLoading(false);
                            if (dynamicListResponse.getRetCode().equals("100")) {
                                List<TopicDynamicEntity> topicDynamicEntities = dynamicListResponse.getResult();
                                if (topicDynamicEntities != null && !topicDynamicEntities.isEmpty()) {
                                    for (TopicDynamicEntity dynamicEntity: topicDynamicEntities) {
                                        dynamicEntity.setConvert_time(TimeUtils.convert_before2(dynamicEntity.getCreateDate()));
                                    }
                                    if (topicDynamicEntities.size() < 10) {
                                        isDataInEnd = true;
                                        addFooterEnd(false);
                                    } else {
                                        isDataInEnd = false;
                                        addFooterLoading();
                                    }
                                    // Items are appended as returned, with no duplicate check
                                    // against mList.
                                    mList.addAll(topicDynamicEntities);
                                    notifyAdapterDataSetChanged();
                                    lastLaudDate = topicDynamicEntities.get(topicDynamicEntities.size() - 1).getLaudDate();
                                } else {
                                    // An empty page ends paging; the footer update goes through
                                    // doHideFooterView so it still respects touch and scroll
                                    // position.
                                    isDataInEnd = true;
                                    doHideFooterView();
                                }
                            } else {
                                ToastUtil.show(getActivity(), dynamicListResponse.getRetMessage());
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            setNetLoading(false);
                            if (!isInTouch)
                                smoothHideFooterEnd();
                            ToastUtil.show(getActivity(), R.string.bad_network_state);
                        }
                    });
        }
    }

    @Override
    void notifyAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // The footer check runs 100 ms later, after the adapter change has had time to lay
            // out. new Handler() binds to the calling thread's Looper, so this must be called from
            // a thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkIfHideFootView();
                }
            }, 100);
        }
    }

    private void showEmptyContentLayout() {
        // Chooses between the empty layout and the list by whether mList holds anything at the
        // moment of the call.
        if (mList.isEmpty()) {
            mEmptyContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyContentLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a background thread. Loads rows saved for the current member with extra 2, the tag
     * saveListToDB writes, rebuilds each row's media list from its stored JSON and takes the
     * cursor from the last row. updateMyLiuDynamic is called in both branches, so an empty cache
     * still leads on to the network fetch.
     */
    @Background
    protected void getCachedFromDB() {
        int myMemberId = UserUtil.getMemberId();
        List<TopicDynamicEntity> lastPage = TopicDynamicEntity.find(TopicDynamicEntity.class,
                "myMemberId = ? and extra = ?", String.valueOf(myMemberId), String.valueOf(2));
        if (lastPage != null && !lastPage.isEmpty()) {
            for(TopicDynamicEntity dy: lastPage){
                List<MediaItem> mediaItems2 = JsonUtil.readJsonArray(dy.getMediaListJsonString(),
                        MediaItem.class);
                dy.setMediaList(mediaItems2);
            }
            lastLaudDate = lastPage.get(lastPage.size() - 1).getLaudDate();
        }
        updateMyLiuDynamic(lastPage);
    }

    @Background
    protected void saveListToDB(List<TopicDynamicEntity> list) {
        int myMemberId = UserUtil.getMemberId();
        for (TopicDynamicEntity dy: list) {
            dy.setMyMemberId(myMemberId);
            dy.setExtra(2);
            if (dy.getMediaList() != null) {
                dy.setMediaListJsonString(JsonUtil.jsonFromObject(dy.getMediaList()));
            }
        }
        TopicDynamicEntity.saveInTx(list);
    }

    @UiThread
    protected void updateMyLiuDynamic(List<TopicDynamicEntity> list) {
        mList.addAll(list);
        notifyAdapterDataSetChanged();
        getMyLiu();
    }

    /**
     * Each click handler calls pauseCurrent(false) before opening another screen, then logs an
     * analytics event through MobclickAgent.
     */
    @Override
    public void onClickDetail(TopicDynamicEntity dynamic) {
        pauseCurrent(false);
        action.startDetailActivity(dynamic, null);
        MobclickAgent.onEvent(getActivity(), "zgdtz-tzxq");
    }

    @Override
    public void onClickPhoto(int index, int type, List<MediaItem> mediaItems) {
        pauseCurrent(false);
        action.startDetailImageActivity(index, type, mediaItems);
        MobclickAgent.onEvent(getActivity(), "zgdtz-tx");
    }

    @Override
    public void onClickUser(TopicDynamicEntity dynamicEntity) {
        pauseCurrent(false);
        action.startUserZoneActivity(dynamicEntity.getMemberId(), dynamicEntity.getID());
        MobclickAgent.onEvent(getActivity(), "zgdtz-tx");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
