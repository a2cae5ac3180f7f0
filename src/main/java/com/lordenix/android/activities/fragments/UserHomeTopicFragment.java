/*
 * Lists the dynamics one member has posted, in an ObservableRecyclerView whose first row is a
 * blank spacer sized to the host activity's tab area. onCreate reads the queried member id from
 * the arguments and builds a TopicCache for it. setAdapter clears mList and asks that cache for
 * stored entries; the cache answers through onGetCache, which fills the list or, when it is empty,
 * schedules a network refresh. Pages come from getMemberDynamicList, using the last item's
 * creation time as the cursor: a first page replaces the list and is written back to the cache,
 * and later pages are appended as the user scrolls near the end. Like and delete events arriving
 * over EventBus edit the shared mList in place, and the host activity can drive this list's
 * position through setScroll.
 */
package com.lordenix.android.activities.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.UserHomeActivity;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.adapters.CircleDetailsAdapter2;
import com.lordenix.android.cache.AfterCache;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.cache.TopicCache;
import com.lordenix.android.media.VideoScrollListener;
import com.lordenix.android.models.EventBusAction;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.response.UserHomeDynamicResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//用于显示用户发送过的动态
@EFragment
public class UserHomeTopicFragment extends BaseDynamicFragment
        implements CircleDetailsAdapter2.IClickItem, ISwipeRefreshView,
        DynamicListAction.ActionInterface, AfterCache<TopicDynamicEntity>, UserHomeActivity.OnActivityScroll {

    /**
     * Argument key that newInstance writes the member id under and onCreate reads it back from.
     */
    private static final String QUERY_MEMBER_ID = "queryMemberId";

    /**
     * Opens detail, image, video and user pages and sends praise requests; it is built in onCreate
     * from the current activity.
     */
    DynamicListAction action;
    /**
     * Cache for this member's list; results come back asynchronously through onGetCache.
     */
    TopicCache cache;

    /**
     * Built once, lazily, by initEmptyView and handed to the recycler view as its empty view.
     */
    View empty_state;

    protected CircleDetailsAdapter2 mAdapter;
    protected LinearLayoutManager mLayoutManager;



    /**
     * Holds the playing video: onClickVideo pauses it and replayCurrent resumes it after returning
     * from the player.
     */
    VideoScrollListener videoScrollerListener = new VideoScrollListener(null);

    /**
     * Both positions are refreshed on every onScrolled call and stay 0 until the first scroll; the
     * host reads them through the getters below.
     */
    private int firstVisiblePosition = 0;
    private int firstCompleteVisiblePosition = 0;

    /**
     * Stays -1 when no arguments were supplied; it is compared with the logged-in member id in
     * initEmptyView and sent to the server in getMemberDynamicList.
     */
    private int mQueryMemberId = -1; //要查询的用户的ID,传递给接口进行查询


    /**
     * Blank top spacer at adapter position 0; setAdapter's setHeaderSize(1) assumes exactly this
     * one header.
     */
    private View emptyHeaderView;
    /**
     * Created lazily and attached only when the list holds one to three items.
     */
    private View emptyFooterView;


    //从视频播放页返回时是否需要重新播放
    boolean isReplay = false;



    @Override
    public int getFirstVisiblePosition() {
        return firstVisiblePosition;
    }

    @Override
    public int getFirstCompleteVisiblePosition() {
        return firstCompleteVisiblePosition;
    }

    public static UserHomeTopicFragment newInstance(int memberId) {
        UserHomeTopicFragment_ frag = new UserHomeTopicFragment_();

        Bundle args = new Bundle();
        args.putInt(QUERY_MEMBER_ID, memberId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id keeps its default of -1.
        if (getArguments() != null) {
            mQueryMemberId = getArguments().getInt(QUERY_MEMBER_ID, -1);
        }
        action = new DynamicListAction(getActivity(), this);
        L.d("cache", "------------ favor fragment on create. topic id :"+mQueryMemberId);
        // Must follow the argument read, because the cache is constructed with the member id.
        cache = new TopicCache(this, mQueryMemberId);
        L.d("alike", " topic id"+ mTopicId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_user_topics, container, false);

        recyclerView =  (ObservableRecyclerView) rootView.findViewById(R.id.scroll);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The guard ensures only one spacer header exists, matching the header size of 1 given to
        // the adapter.
        if (recyclerView.getHeaderViewsCount() == 0) {
            emptyHeaderView = initPlaceHolderHeardView();
            recyclerView.addHeaderView(emptyHeaderView);
        }

         // Registration lets onEventMainThread receive like and delete actions for the dynamics
         // shown here.
         EventBus.getDefault().register(this);
        return rootView;
    }


    /**
     * Converts a pixel offset from the host into an item position plus an offset. When firstScroll
     * is not below scrollY, it scrolls to position 0 at offset scrollY. Otherwise it divides by
     * the first visible child's height: scrollY 900, child height 400 and firstScroll 300 give
     * position 2 with offset 100, i.e. scrollToPositionWithOffset(2, -100).
     */
    @Override
    public void setScroll(int scrollY, int firstScroll){
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        ObservableRecyclerView recyclerView = (ObservableRecyclerView)rootView.findViewById(R.id.scroll);
        if (recyclerView == null) {
            return;
        }

        // With no child laid out there is no height to divide by, so the call does nothing.
        View firstVisibleChild = recyclerView.getChildAt(0);
        if(firstVisibleChild!=null) {

            int position = 0;
            int offset = scrollY;

            if (firstScroll < scrollY) { //超过阈值时,按第一个子项的高度换算position与偏移量

                int baseHeight = firstVisibleChild.getHeight();
                position = scrollY / baseHeight;
                offset = scrollY % baseHeight;
            }


            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();

            // Only a LinearLayoutManager offers scrollToPositionWithOffset; any other layout
            // manager is left alone.
            if (lm != null) {
                if(lm instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, -offset);
                }
            }
        }

    }

    /**
     * The spacer takes the height of the user_home_tab_height dimension, so the first real item
     * starts below the area the host activity overlays.
     */
    private View initPlaceHolderHeardView(){
        View headerView = new View(getActivity());
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_tab_height);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                flexibleSpaceImageHeight));
        return headerView;
    }

    @Override
    protected void initEmptyView(){
        if(empty_state == null) {
            empty_state = LayoutInflater.from(getActivity()).inflate(R.layout.empty_state_user_home, null);

            TextView empty_tips = (TextView)empty_state.findViewById(R.id.empty_tips);

            // The empty-state text differs depending on whether the list belongs to the logged-in
            // member or to someone else.
            if(mQueryMemberId == UserUtil.getMemberId()){
                empty_tips.setText(R.string.not_send_dynamic);
            }
            else{
                empty_tips.setText(R.string.this_user_not_send_dynamic);
            }

            empty_state.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    L.d("abc");

                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            empty_state.setLayoutParams(layoutParams);

            recyclerView.setEmptyView(empty_state, true);
        }
    }

    @Override
    protected void setAdapter() {
        //Do set adapter here
        L.d("mQueryMemberId = " + mQueryMemberId);
        // The adapter shares mList, so every later change to mList needs a notify call to show up.
        mAdapter = new CircleDetailsAdapter2(getActivity(), mList, mQueryMemberId);
        mAdapter.setIClickItem(this);

        mAdapter.setHeaderSize(1);

        recyclerView.setAdapter(mAdapter);

        //从缓存中获取数据要放在setAdapter之后
        mList.clear();
        // setAdapterWhenCacheReady calls mAdapter, so the adapter must exist before this request.
        // The member id and 3 are the same arguments update passes to saveCache.
        cache.getCache(mQueryMemberId, 3);
    }

    /**
     * Runs after each data change. When no footer is attached and the list holds one to three
     * items, e.g. 2, it creates the spacer once and adds it. Once a footer is present, later calls
     * do nothing; an empty list gets no footer.
     */
    private void addFooterIfNotEnoughHeight(){
        if(recyclerView.getFooterViewsCount()==0) {
            //当Item的总高度不够一个屏幕高度时,在底部添加一个空Footer View
            if (mList.size() > 0 && mList.size() <= 3) {
                if (emptyFooterView == null) {
                    emptyFooterView = initPlaceHolderFooterView();
                }
                if (emptyFooterView != null) {
                    recyclerView.addFooterView(emptyFooterView);
                    L.d("scroll"," add footer when circle size less. "+mList.size());
                }
            } else {
                if (emptyFooterView != null)
                    recyclerView.removeFooterView(emptyFooterView);
            }
        }
    }

    /**
     * Returns null when the fragment has no activity; the caller checks for that before adding it.
     */
    protected View initPlaceHolderFooterView(){
        View headerView = null;
        if(getActivity()!=null) {
            headerView = new View(getActivity());
            int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.user_home_footer_height);
            headerView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    flexibleSpaceImageHeight));

            //底部颜色
            headerView.setBackgroundColor(getResources().getColor(R.color.user_home_topic_list_bg));
        }
        return headerView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the video paused by onClickVideo once, then clears the flag so a later resume
        // does not replay it again.
        if(isReplay) {
            replayCurrent();
            isReplay = false;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



     @Override
    public RecyclerView getRecycleView() {
        return recyclerView;
    }

    @UiThread
    protected void setAdapterWhenCacheReady(List<TopicDynamicEntity> list) {
        mList.clear();
        mList.addAll(list);

        //记录最新的时间戳

        if (mList.size() > 1) {
            // mList was just cleared and refilled from list, so list.size() - 1 indexes its last
            // item. With exactly one cached item the timestamps are not updated.
            mNewCreateData = mList.get(list.size() - 1).getCreateDate();
            mNewUpdateData = mList.get(list.size() - 1).getUpdateDate();
        }

        if (mList.isEmpty()) {
            // An empty cache starts a network load of the first page, which runs after the 600 ms
            // delay in onRefreshStarted.
            onRefreshStarted();
        }
        mAdapter.notifyDataSetChanged();
        addFooterIfNotEnoughHeight();
    }

    @Override
    public void onGetCache(int topicId, List<TopicDynamicEntity> list) {
        setAdapterWhenCacheReady(list);
    }

    @Override
    public void onSaveCache() {

    }



    /**
     * postProcess edits the items in place and returns the same list, which is appended here. For
     * a first page, mList was cleared beforehand, so the cache receives only that page.
     */
    public void update(List<TopicDynamicEntity> list, boolean isFirstPage) {
        List<TopicDynamicEntity> result = postProcess(list);
        mList.addAll(result);
        L.d("fragment", "mNewCreateData = " + mNewCreateData);
        if(isFirstPage)
            cache.saveCache(mList, mQueryMemberId, 3);
        notifyAdapterDataSetChanged();
    }

    @Override
    protected List<TopicDynamicEntity> postProcess(List<TopicDynamicEntity> list){

        // Prepares each item once for display: it stamps the member id, serialises the media list
        // to JSON, merges the like count with DoLikeCache, builds the emoticon-parsed caption and
        // stores a relative time.
        for(TopicDynamicEntity item : list){

            // Only a positive id is stamped, so the default -1 never reaches the items.
            if(mQueryMemberId > 0){
                item.setQueryMemberId(mQueryMemberId);
            }

            if (item.getMediaList() != null) {
                item.setMediaListJsonString(JsonUtil.jsonFromObject(item.getMediaList()));
            }

            //计算该动态的点赞数
            item.setGoodNum(DoLikeCache.getInstance().getActualValue(item.getID(), item.getGoodNum()));

            String caption ;
            // Mixed items show their summary rather than their caption.
            if(item.isMixed()){
                caption = item.getSummary();
            }
            else {
                caption = item.getCaption();
            }
            // The null check skips items whose caption was already converted, so an item passed
            // through here again is not parsed a second time.
            if(!TextUtils.isEmpty(caption) && item.getHtmlCaption() == null) {
                SpannableStringBuilder sb = new SpannableStringBuilder(caption);
                CharSequence parsed = EmotionManager.parseCharSequence(sb, 0, caption.length());
                SpannableString ss = new SpannableString(parsed);
                item.setHtmlCaption(ss);
            }
            item.setConvert_time(TimeUtils.convert_before2(item.getCreateDate()));
        }

        return list;
    }


    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    protected void setLayoutManager() {
            // The anonymous subclass only customises smoothScrollToPosition; everything else uses
            // stock LinearLayoutManager behaviour.
            mLayoutManager = new LinearLayoutManager(recyclerView.getContext(), OrientationHelper.VERTICAL, false) {

                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                                   final int position) {

                    LinearSmoothScroller linearSmoothScroller =
                            new LinearSmoothScroller(recyclerView.getContext()) {

                                @Override
                                protected int calculateTimeForScrolling(int dx) {
                                    // Caps the distance used for timing at 2000 px, so a 5000 px
                                    // jump takes as long as a 2000 px one instead of scrolling
                                    // slowly across every item.
                                    return super.calculateTimeForScrolling((dx > 2000) ? 2000 : dx);
                                }

                                @Override
                                public PointF computeScrollVectorForPosition(int targetPosition) {

                                    // Direction is taken from the enclosing layout manager, which
                                    // is the one driving this scroll.
                                    return mLayoutManager.computeScrollVectorForPosition(targetPosition);
                                }
                            };
                    linearSmoothScroller.setTargetPosition(position);

                    startSmoothScroll(linearSmoothScroller);
                }
            };
            recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                firstCompleteVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                //向下滑动到接近底部时加载更多
                boolean loadMore = lastVisibleItem >= totalItemCount - 2 && dy > 0;
                if (loadMore) {
                    onPullUpStarted();
                }
            }
        });

        // Pixel scroll changes are passed on to the host activity only if it implements the
        // callbacks itself.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks(){

            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                Activity context = getActivity();
                if(context instanceof ObservableScrollViewCallbacks){
                    ((ObservableScrollViewCallbacks)context).onScrollChanged(scrollY,firstScroll,dragging);
                }
            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            @Override
            public void onPullUp() {

            }
        });
    }



    protected boolean isBottom(){
        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();
        L.d("scroll"," last:"+lastVisibleItem+"  count:"+totalItemCount);
        // True only when the final adapter item is the last visible one.
        return lastVisibleItem == totalItemCount - 1;
    }

    @Override
    public void onEvent(String event) {
        super.onEvent(event);
    }

    @Override
    public void onEventMainThread(EventBusAction action){

        int circleId = action.getCircleId();
        L.d("alike", " user home: get alike event.  topic id:"+circleId+" current topic:"+mTopicId);

        String action2 = action.getAction();
        int id = action.getDynamicId();

        if(action.getAction()!= null) {
            // 如果可以在本页面找到这个动态,设置其点赞状态
            if (action2.equals("action_dynamic_alike")) {
                TopicDynamicEntity dd = null;
                // A like event updates only the first entry with the matching id. It copies the
                // laud status and the count carried by the event rather than recomputing them.
                for (TopicDynamicEntity dynamic :
                        mList) {
                    if (dynamic.getID() == id) {
                        dd = dynamic;
                        break;
                    }
                }

                if (dd != null) {
                    int alike = action.getAlikeNumber();
                    dd.setLaudStatus(action.getLaudStatus());
                    dd.setGoodNum(alike);
                    L.d("alike", "user home: dynamic topic:"+circleId+" update good num:"+alike);
                    notifyAdapterDataSetChanged();
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } else if (action2.equals("action_delete_dynamic")) {
                // The loop has no break, so it keeps the last matching index; only that one entry
                // is removed.
                int position = -1;
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getID() == id) {
                        position = i;
                    }
                }
                if (position != -1) {
                    mList.remove(position);
                    // Also deletes the stored rows whose dynamicId column equals the id.
                    TopicDynamicEntity.deleteAll(TopicDynamicEntity.class, "dynamicId = ?", String.valueOf(id));
                    notifyAdapterDataSetChanged();
                }

            }
        }
    }


    public void replayCurrent() {
        videoScrollerListener.replayCurrent();
    }

    @Override
    public void onRefreshList() {
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRefreshStarted() {
        // The request runs 600 ms later on the handler; onDestroyView clears it if the view goes
        // away first. getDynamicList ignores mTopicId and requests by mQueryMemberId.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDynamicList(mTopicId, true);
            }
        }, 600);

    }


    @Override
    protected void onPullUpStarted() {
        // isDataInEnd becomes true once a page comes back empty and false again when a refresh
        // returns data.
        if (!isDataInEnd)
            getDynamicList(mTopicId, false);
        else
            L.d("list", " data in end");
    }


    private void getDynamicList(final int topicId, boolean isFirstPage) {

        // Without a network connection it only hides the refresh indicator.
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            hideRefresh();
        } else {
            // The net-loading flag keeps requests from overlapping; both callbacks in
            // getMemberDynamicList reset it.
            if (getNetLoading()) { //不重复加载
                hideRefresh();
                return;
            }
            setNetLoading(true);

            // A first page is requested with time -1; later pages pass the creation time of the
            // last item received.
            getMemberDynamicList(isFirstPage ? -1 : mNewCreateData, isFirstPage);


        }
    }


    /**
     * Only retCode "100" is handled; other codes and a null result just end the loading state. The
     * last item's timestamps become the cursor for the next page. An empty page, including an
     * empty refresh, marks the end and leaves the current list untouched.
     */
    void getMemberDynamicList(long time, final boolean isFirstPage) {
        L.d("timestamp = " + time + " isFirstPage = " + isFirstPage);
        RetrofitFactory.getService(getActivity()).getMemberDynamicList(mQueryMemberId, time, new Callback<UserHomeDynamicResponse>() {
            @Override
            public void success(UserHomeDynamicResponse result, Response response) {
                hideRefresh();
                setNetLoading(false);
                if (result != null) {
                    L.d("fragment", " url:" + response.getUrl());
                    //100 请求有效信息
                    if (result.getRetCode().equals("100")) {

                        List<TopicDynamicEntity> listInfo2 = result.getResult();

                        //有数据时
                        if (listInfo2 != null && !listInfo2.isEmpty()) {

                            //记录最新的时间戳
                            mNewCreateData = listInfo2.get(listInfo2.size() - 1).getCreateDate();
                            mNewUpdateData = listInfo2.get(listInfo2.size() - 1).getUpdateDate();

                            L.d("mNewCreateData = " + mNewCreateData);
                            L.d("mNewUpdateData = " + mNewUpdateData);

                            // A refresh replaces the list rather than appending, and it is cleared
                            // only once the response has data; later pages may then be loaded again.
                            if (isFirstPage) {
                                mList.clear();
                                isDataInEnd = false;
                            }

                            //加载数据
                            update(listInfo2, isFirstPage);
                        } else {//没有数据时
                            isDataInEnd = true;
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideRefresh();
                setNetLoading(false);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops pending runnables, such as the delayed refresh and the posted video pause, so they
        // do not run against a destroyed view.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClickDetail(TopicDynamicEntity entity) {
        L.d("userhome onClickDetail");

        // Logs the analytics event before the detail page opens.
        MobclickAgent.onEvent(getActivity(), "grzy-tzxq");

        action.startDetailActivity(entity, null);

    }

    @Override
    public void onClickPhoto(int position, int startWidth, List<MediaItem> list) {
        action.startDetailImageActivity(position, startWidth, list);
    }

    @Override
    public void onClickVideo(MediaItem mediaItem, final int Position) {
        //pause current video item playback when get into video play activity
        handler.post(new Runnable() {
            @Override
            public void run() {
                videoScrollerListener.pauseCurrent();
                isReplay = true;
            }
        });

        action.startMediaPlayActivity(mediaItem, Position);
    }


    @Override
    public void onClickUser(TopicDynamicEntity entity) {
        // Entity type 1 opens the author's user zone with the member and dynamic ids; every other
        // type opens the detail page.
        if(entity.getEntityType() == 1) {
            action.startUserZoneActivity(entity.getMemberId(),entity.getID());
        }
        else{
            action.startDetailActivity(entity, null);
        }
    }

    @Override
    public void onClickFavorIcon(int index, View v) {
        L.d("doPraise");
        // A guest is sent to login; a logged-in user's praise goes through the action object using
        // the index into mList.
        if (!UserUtil.isLogin()) { //用户未登录操作引导
            GoPageUtil.jumpToLogin(getActivity());
        } else {
            TopicDynamicEntity entity = mList.get(index);
            action.praise(entity);
        }

    }



    @Override
    void notifyAdapterDataSetChanged() {
        // Does nothing until setAdapter has created mAdapter; otherwise it also re-checks whether
        // the spacer footer is needed.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
            addFooterIfNotEnoughHeight();
        }
    }
}
