/*
 * Shows one topic's feed as a two-column grid, filled first from a local cache and then from a
 * paged network selection list. setAdapter either starts a network refresh right away (when the
 * host intent's action is "action_mode_hot") or asks ChosenCache for stored entries. Those arrive
 * through onGetCache and setAdapterWhenCacheReady, which fetch the first page when the cache is
 * expired or empty, or promotions are not yet initialised. getFineSelectionList keeps the paging
 * cursors and passes each response through update and postProcess into the shared mList, saving
 * first pages back to the cache. Promotions in a response are compared with the database on a
 * background thread, and the result is announced through EventBus strings.
 */
package com.lordenix.android.activities.fragments;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.adapters.MainListAdapter;
import com.lordenix.android.cache.AfterCache;
import com.lordenix.android.cache.ChosenCache;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.response.FineSelectionResult;
import com.lordenix.android.models.response.SelectionListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.widgets.WrapContentGridLayoutManager;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class ChosenFragment extends BaseDynamicFragment implements MainListAdapter.IClickItem, ISwipeRefreshView, DynamicListAction.ActionInterface, AfterCache<TopicDynamicEntity> {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Gates the scroll listener's load-more call together with isDataInEnd.
     */
    boolean mHasMoreData = true;//判断是否有更多数据

    protected WrapContentGridLayoutManager mLayoutManager;
    private String mParam1;
    private String mParam2;
    private MainListAdapter mAdapter;

    /**
     * Paging cursor sent with every page after the first; it is replaced by each successful
     * response and restored from the cache in setAdapterWhenCacheReady.
     */
    private long mTimeStamp;
    /**
     * Second paging cursor, handled the same way as mTimeStamp but sent only to the fine selection
     * endpoint.
     */
    private long mAttentionTimeStamp;
    /**
     * Sent only for later pages; a first-page request always sends -1 whatever this holds.
     */
    int mAdSort = -1;//默认为-1 随着刷新更新sort
    DynamicListAction action;

    /**
     * Action of the host activity's intent, read once in onCreate; it selects the hot endpoint,
     * bypasses the cache and is passed on to the detail screen.
     */
    private String actionMode;
    ChosenCache cache;
    /**
     * Pixel sizes read in onCreate; postProcess uses them to request square resized images, so it
     * depends on onCreate having run.
     */
    int coverWidth;
    int logoWidth;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChosenFragment.
     */
    public static ChosenFragment newInstance(String param1, String param2) {
        // The generated subclass must be instantiated so that the annotated threading methods take
        // effect.
        ChosenFragment_ fragment = new ChosenFragment_();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionMode = getActivity().getIntent().getAction();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        action = new DynamicListAction(getActivity(), this);
        // mTopicId is inherited, and whatever value it holds at this point is the key the cache is
        // created with.
        L.d("cache","----------- chosen fragment on create. topic id :" + mTopicId);
        coverWidth = (int) getActivity().getResources().getDimension(R.dimen.chosen_fragment_list_cover_width);
        logoWidth = (int) getActivity().getResources().getDimension(R.dimen.topic_list_chosen_small_logo);
        cache = new ChosenCache(this, mTopicId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        EventBus.getDefault().register(this);
        // Inflated with a null parent, so the root layout params are not resolved against
        // container.
        return inflater.inflate(R.layout.fragment_chosen, null);
    }

    @Override
    protected void setAdapter() {
        // The adapter keeps a reference to mList, so clearing or filling mList afterwards changes
        // what it shows.
        mAdapter = new MainListAdapter(getActivity(), mList);
        mAdapter.setIClickItem(this);
        recyclerView.setAdapter(mAdapter);
        mList.clear();
        // Hot entry mode never reads the cache and goes straight to a delayed first-page request.
        if(isFromHotChosenEntry()){
            onRefreshStarted();
            return;
        }
        // The result comes back asynchronously through onGetCache.
        cache.getCache();
    }

    /**
     * The generated subclass posts this call to the main thread, because the cache callback is not
     * on it.
     */
    @UiThread
    protected void setAdapterWhenCacheReady(List<TopicDynamicEntity> list){
        // The cache is read in the background; the tabs may have been rebuilt meanwhile.
        if (getActivity() == null) {
            return;
        }
        // Restoring the cursors saved with the cached page lets a pull-up continue from where the
        // cached list ends.
        mTimeStamp = cache.getTimeStamp(getActivity(), mTopicId);
        mAttentionTimeStamp = cache.getAttentionStampToShare(getActivity(),mTopicId);
        mList.clear();
        mList.addAll(list);
        // An empty cached list leaves mNewCreateData unchanged.
        if (list.size() >= 1) {
            mNewCreateData = list.get(list.size() - 1).getCreateDate();
        }
        mAdapter.notifyDataSetChanged();
        // Even a fresh cache triggers a first-page fetch when it is empty or no response has
        // initialised promotions yet.
        if (cache.isTopicDataExpired(getActivity(), mTopicId, System.currentTimeMillis()) || mList.isEmpty() || !PromotionUtils.PROMOTION_INITED) {
            getFineSelectionList(true);
        }
    }


    @Override
    public RecyclerView getRecycleView() {
        // Fallback that inflates a separate layout only to obtain a recycler view; that view is
        // created with no parent and is not added to anything here.
        if (recyclerView == null) {
            try {
                recyclerView = (ObservableRecyclerView) (getActivity().getLayoutInflater().inflate(R.layout.fragment_chosen, null)).findViewById(R.id.recycler_view);
            } catch (Exception e) {
                L.e("" + e.getStackTrace());
            }
        }
        return recyclerView;
    }

    @Override
    protected void setLayoutManager() {
        // Two items per row.
        mLayoutManager = new WrapContentGridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);//设置layout manager
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                // With 20 items, the condition holds once position 16 is completely visible, so
                // the next page is requested before the real end.
                firstCompleteVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();                                boolean isBottom =
                        mLayoutManager.findLastCompletelyVisibleItemPosition() >= mAdapter.getItemCount() - 4;//到达倒数第四个item
                if (isBottom && mHasMoreData) {
                    // Only downward scrolls load more, so scrolling back up near the bottom does
                    // not fire requests.
                    if (dy > 0) {
                        onPullUpStarted();
                    }
                }
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

            }

            // The end footer is added only when the final item is visible and the last response
            // marked the data as finished.
            @Override
            public void onPullUp() {//上拉加载更多
                if (isBottom()) {//滑动到最底端
                    if (isDataInEnd) {
                        addFooterEnd();
                    }
                }
            }
        });
    }

    @Override
    public void onGetCache(int topicId, List<TopicDynamicEntity> list) {
        // The cache can report data for another topic, and those callbacks are ignored.
        if(topicId == mTopicId){
            setAdapterWhenCacheReady(list);
        }
    }

    @Override
    public void onSaveCache() {

    }

    private boolean isBottom() {
        int last = mLayoutManager.findLastVisibleItemPosition();
        int count = mLayoutManager.getItemCount();
        L.d("scroll", " last:" + last + "  count:" + count);
        // With 10 items, this is true only when position 9 is visible.
        return last == count - 1;
    }

    /**
     * Appends rather than replaces; for a first page the caller has already cleared mList.
     */
    public void update(List<TopicDynamicEntity> list, boolean withClear) {
        //重新处理网络返回的动态数据
        List<TopicDynamicEntity> list1 = postProcess(list);
        mList.addAll(list1);
        L.d("fragment", "mNewCreateData = " + mNewCreateData);
        if(withClear) {
            // Only first pages are saved, so the cache holds the list exactly as it stands after a
            // refresh.
            cache.saveCache(mList);
        }
        notifyAdapterDataSetChanged();

    }
    private boolean isFromHotChosenEntry(){
        return actionMode != null && actionMode.equals("action_mode_hot");
    }

    /**
     * Mutates each entity in place and returns the same list; cached entities pass through again
     * but skip the steps already done.
     */
    @Override
    protected List<TopicDynamicEntity> postProcess(List<TopicDynamicEntity> list) {
        for (TopicDynamicEntity entity : list) {
            entity.setExtra(1);
            String content;
            // Mixed entries show their summary text, the others their caption.
            if (entity.isMixed()) {
                content = entity.getSummary();
            } else {
                content = entity.getCaption();
            }
            // Emotion codes in the text are turned into spans across its whole length, and the
            // result is stored once so later passes reuse it.
            if (entity.getHtmlCaption() == null && content != null) {
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
                CharSequence emotionCharSequence = EmotionManager.parseCharSequence(spanBuilder, 0, content.length());
                entity.setHtmlCaption(new SpannableString(emotionCharSequence));
            }
            // The cover is chosen in this order: the entity's cover URL resized to a coverWidth
            // square, otherwise a URL from the first media item, otherwise it stays null.
            if (entity.getSmallCoverUrl() == null) {
                if (!TextUtils.isEmpty(entity.getCoverUrl())) {
                    String bigPic = StringUtils.getFormattedPicJPGUrl(entity.getCoverUrl(), coverWidth, coverWidth);
                    entity.setSmallCoverUrl(bigPic);
                } else {
                    if (entity.getMediaList() != null && (entity.getMediaList().size()) > 0) {
                        MediaItem item = entity.getMediaList().get(0);
                        int type = item.getType();
                        String smallUrl;
                        // animated and video items use a video frame as cover
                        if (type == 2 || type == 4
                                || type == 1026 || type == 1027) {
                            // Known dimensions request a half-size frame, so a 1080x1920 item asks
                            // for 540x960; unknown sizes fall back to the default frame.
                            if(item.getWidth() > 0){
                                smallUrl = item.getVideoFrame(item.getWidth() / 2, item.getHeight() / 2);
                            }else{
                                smallUrl = item.getVideoFrame();
                            }
                        } else {
                            smallUrl = item.getWebP(coverWidth, coverWidth);
                        }
                        entity.setSmallCoverUrl(smallUrl);
                    }
                }
            }


            if (entity.getSmallHeaderUrl() == null) {
                String url = StringUtils.getFormattedPicUrl(entity.getHeaderUrl(), logoWidth, logoWidth);
                entity.setSmallHeaderUrl(url);
            }
            // Replaces the server's like count with the locally tracked value, so a like made in
            // this session survives a refresh.
            entity.setGoodNum(DoLikeCache.getInstance().getActualValue(entity.getID(), entity.getGoodNum()));
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is closed by the matching onPageEnd in onPause.
        MobclickAgent.onPageStart("Chosen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Chosen");
    }




    /**
     * isFirstPage true reloads from the top and replaces the list, while false appends the next
     * page using the stored cursors.
     */
    public void getFineSelectionList(final boolean isFirstPage) {
        if (!DeviceUtils.CheckNetwork(getActivity())) {
            hideRefresh();
            ToastUtil.show(getActivity(), R.string.error_msg);
            return;
        }
        // Only one request runs at a time; the flag is cleared in both success and failure.
        if (getNetLoading()) {
            hideRefresh();
            return;
        }
        setNetLoading(true);
        if (!isFirstPage) {
            addFooterLoading();
        }

        // A first page sends -1 for all three cursors; later pages send what the last response
        // returned.
        final long timestamp = isFirstPage ? -1L : mTimeStamp;
        final long attentionTimeStamp = isFirstPage ? -1L : mAttentionTimeStamp;
        final int adSort = isFirstPage ? -1 : mAdSort;
        Callback<SelectionListResponse> callback = new Callback<SelectionListResponse>() {
            @Override
            public void success(SelectionListResponse fineSelection, Response response) {
                //关闭顶部刷新图标
                hideRefresh();
                setNetLoading(false);
                // Any other return code clears the loading state but leaves the list and cursors
                // untouched.
                if (fineSelection.getRetCode().equals("100") && fineSelection.getResult() != null) {
                    FineSelectionResult result = fineSelection.getResult();
                    // The cursors advance even when the page has no entries.
                    mTimeStamp = result.getTimestamp();
                    mAttentionTimeStamp = result.getAttentionTimestamp();
                    List<TopicDynamicEntity> dynamic = result.getDynamic();
                    mAdSort = result.getAdSort();
                    if (dynamic != null && !dynamic.isEmpty()) {
                        // A first page of 4 or fewer entries counts as the end, so 3 entries set
                        // isDataInEnd and pull-up stops requesting; any non-empty later page
                        // clears it.
                        if (isFirstPage && dynamic.size() <= 4) {//数据低于最低加载的时候，提示底端
                            isDataInEnd = true;
                        } else {
                            isDataInEnd = false;
                        }

                        mNewCreateData = dynamic.get(dynamic.size() - 1).getCreateDate();
                        mNewUpdateData = dynamic.get(dynamic.size() - 1).getUpdateDate();

                        if (isFirstPage) {
                            mList.clear();//首页就要进行清除mList
                        }
                        // Because the list was cleared just before, saving the cache here stores
                        // only this first page.
                        update(dynamic, isFirstPage);//第二个参数决定是否要保存缓存
                        if(isFirstPage) {//第一页返回数据时，保存刷新时间戳和关注时间戳
                            cache.saveRefreshTimeToShare(getActivity(), mTopicId, System.currentTimeMillis());
                            cache.saveTimeStampToShare(getActivity(), mTopicId, mTimeStamp);
                            cache.saveAttentionStampToShare(getActivity(), mTopicId, mAttentionTimeStamp);
                        }
                    } else {
                        // An empty page marks the end, so onPullUpStarted stops requesting.
                        isDataInEnd = true;
                    }
                    // The shared promotion list is replaced, the dialog appears only after the
                    // circle guide has been shown, and the database comparison runs off the main
                    // thread.
                    if (result.getActivity() != null && result.getActivity().size() > 0) {
                        PromotionUtils.promotions.clear();
                        PromotionUtils.promotions = result.getActivity();
                        if (HomeFragment.ifShowedCircleGuide) {
                            PromotionUtils.showPromotionDialog(getActivity());
                        }
                        isNewPromotion(result.getActivity());
                    }
                    // Set after any successful response, even one with no promotions, so a later
                    // cache load no longer forces a refresh for this reason.
                    PromotionUtils.PROMOTION_INITED = true;
                }

            }

            @Override
            public void failure(RetrofitError retrofitError) {
                hideRefresh();
                setNetLoading(false);
            }
        };
        // The hot endpoint takes only the timestamp cursor.
        if(isFromHotChosenEntry()){
            RetrofitFactory.getService(getActivity()).getHotSelectionList(timestamp, callback);
            return;
        }
        RetrofitFactory.getService(getActivity()).getFineSelectionList(timestamp, attentionTimeStamp, adSort,  callback);
    }




    @Override
    public void onFragmentScrollOutOfScreen() {
        hideRefresh();
    }

    /**
     * Runs on a background thread in the generated subclass because it queries and rewrites the
     * database.
     */
    @Background
    protected void isNewPromotion(List<Promotion> promotions) {
        // Only the first promotion in the response is compared with the stored rows.
        Promotion thePromotion = promotions.get(0);
        boolean needPostNewEvent = true;
        List<Promotion> dbPromotion = Promotion.find(Promotion.class, null);
        if (dbPromotion != null && dbPromotion.size() > 0) {
            for (Promotion promotion : dbPromotion) {
                // A stored row with the same activity id that is still active means nothing new.
                if (thePromotion.getActivityId() == promotion.getActivityId()) {
                    if (promotion.isActive()) {
                        needPostNewEvent = false;
                    }
                }
            }
        }
        if (needPostNewEvent) {
            updatePromotion(promotions);
        }
        boolean hasExpiredRedPoint = false;
        // A promotion forcing a red point still raises the event once its display time has
        // expired, even if it is not new.
        if (thePromotion.isForceRedPoint()) {
            hasExpiredRedPoint = PromotionUtils.isRedPointShowTimeExpired(getActivity(), thePromotion.getActivityId());
        }
        postNewPromotionEvent(needPostNewEvent || hasExpiredRedPoint);
    }

    /**
     * Replaces all stored promotions with the given list.
     */
    public void updatePromotion(List<Promotion> promotions) {
        //清除并插入新数据
        Promotion.deleteAll(Promotion.class);
        Promotion.saveInTx(promotions);
    }

    @UiThread
    protected void postNewPromotionEvent(boolean needPostNewEvent) {
        // Subscribers tell the two outcomes apart only by these exact strings.
        if (needPostNewEvent) {
            EventBus.getDefault().post("has_new_promotion");
        } else {
            EventBus.getDefault().post("no_new_promotion");
        }
    }

    @Override
    protected void onRefreshStarted() {
        // A first-page load starts 600 ms after the refresh begins.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFineSelectionList(true);
            }
        }, 600);
    }

    @Override
    protected void onPullUpStarted() {
        // No request is made once the last response has marked the data as finished.
        if (!isDataInEnd) {
            getFineSelectionList(false);
        }
        L.d("list", " data in end");
    }



    /**
     * Both click handlers record the same analytics, open the detail screen with actionMode, and
     * add a title-tagged event for entity types 5 and 10.
     */
    @Override
    public void onClickPhoto(TopicDynamicEntity entity, View view) {
        MobclickAgent.onEvent(getActivity(), "sy-tzxq");
        action.startDetailActivity(entity,actionMode);

        MobclickAgent.onEvent(getActivity(), "syqz-tzxq");

        if (entity.getEntityType() == 5 || entity.getEntityType() == 10) {
            MobclickAgent.onEvent(getActivity(), "gjrk_sy-jxlb",entity.getTitle() );
        }
    }

    @Override
    public void onClickDesc(TopicDynamicEntity entity, View view) {
        MobclickAgent.onEvent(getActivity(), "sy-tzxq");
        action.startDetailActivity(entity, actionMode);

        MobclickAgent.onEvent(getActivity(), "syqz-tzxq");

        if (entity.getEntityType() == 5 || entity.getEntityType() == 10) {
            MobclickAgent.onEvent(getActivity(), "gjrk_sy-jxlb",entity.getTitle() );
        }
    }

    @Override
    void notifyAdapterDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onRefreshList() {
        mAdapter.notifyDataSetChanged();
    }
}
