/*
 * Shows a topic's feed of dynamic entries in a recycler list, filling it first from TopicCache and
 * then from the network one page at a time, and starts or pauses inline video as the list scrolls
 * or the tab changes. setAdapter asks the cache for entries; onGetCache hands them to
 * setAdapterWhenCacheReady, which fills mList and may start a refresh. getDynamicList sends a
 * first-page or next-page request, and DynamicListCallback merges the reply through update, which
 * post-processes entries and saves a first page to the cache. The request and its callback share
 * paging state: mNewCreateData, mNewUpdateData, mCacheVersion, mAdSort, isDataInEnd and the
 * net-loading flag. Delayed work such as the refresh request, video start and footer check goes
 * through the fragment's handler, which onDestroyView clears.
 */
package com.lordenix.android.activities.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.adapters.CircleDetailsAdapter2;
import com.lordenix.android.cache.AfterCache;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.cache.TopicCache;
import com.lordenix.android.media.VideoController;
import com.lordenix.android.media.VideoScrollListener;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.TopicListResult;
import com.lordenix.android.models.response.TopicDynamicListResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.WrapContentLinearLayoutManager;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the adapter's click handler, the pull-to-refresh view, the host for DynamicListAction
 * and the cache's result callback, so most of its entry points are invoked by those collaborators
 * rather than directly.
 */
@EFragment public class FavorFragment extends BaseDynamicFragment implements CircleDetailsAdapter2.IClickItem, ISwipeRefreshView,
    DynamicListAction.ActionInterface, AfterCache<TopicDynamicEntity> {


  /**
   * Bundle keys written by the two newInstance methods and read back in onCreate.
   */
  private static final String ARG_PARAM1 = "topicId";
  private static final String ARG_PARAM2 = "topicTitle";
  private static final String ARG_PARAM3 = "isHotCircle";


  protected CircleDetailsAdapter2 mAdapter;

  protected WrapContentLinearLayoutManager mLayoutManager;

  private PullToRefreshView swipe_refresh_layout;

  /**
   * Cache version sent with next-page requests on the non-focus feed; it is restored from shared
   * storage when the cache loads and replaced by the first page of each refresh.
   */
  protected long mCacheVersion = 0;

  public PullToRefreshView getSwipe_refresh_layout() {
    return swipe_refresh_layout;
  }

  /**
   * Built with FavorVideoController so the listener can look up the on-screen view of a playable
   * item.
   */
  VideoScrollListener videoScrollerListener = new VideoScrollListener(new FavorVideoController());

  /**
   * Ad sort value from the last response, sent with the next page; it stays -1 until a response
   * arrives.
   */
  int mAdSort = -1;

  private String mParam2;
  private boolean isFocus = false;
  private boolean isHotCircle = false;
  private int totleDy = 0;

  /**
   * Use this factory method to create a new instance of
   * this fragment using the provided parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment FavorFragment.
   */
  public static FavorFragment newInstance(int param1, String param2) {
    // Creates FavorFragment_, the AndroidAnnotations subclass, so that @UiThread on
    // setAdapterWhenCacheReady takes effect.
    FavorFragment fragment = new FavorFragment_();
    Bundle args = new Bundle();
    args.putInt(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Sets the hot-circle flag instead of a title; such a fragment goes to the network every time
   * its cache loads, even when the cache is fresh.
   */
  public static FavorFragment newInstance(int param1, boolean param2) {
    FavorFragment fragment = new FavorFragment_();
    Bundle args = new Bundle();
    args.putInt(ARG_PARAM1, param1);
    args.putBoolean(ARG_PARAM3, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public FavorFragment() {
    // Required empty public constructor
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      // A missing topic id reads as 0, and a missing hot-circle flag reads as false.
      mTopicId = getArguments().getInt(ARG_PARAM1, 0);
      mParam2 = getArguments().getString(ARG_PARAM2);
      isHotCircle = getArguments().getBoolean(ARG_PARAM3);
      L.d("alike", "topic id:" + mTopicId);
    }

    // Read once here, so the choice between the focus endpoint and the topic endpoint stays fixed
    // for the fragment's life.
    isFocus = isFocus();
    action = new DynamicListAction(getActivity(), this);
    L.d("cache", "------------ favor fragment on create. topic id :" + mTopicId);
    // The cache is bound to this topic id and answers getCache through onGetCache.
    cache = new TopicCache(this, mTopicId);
  }

  HomeFragment homeFragment;

  public void setHomeFragment(HomeFragment fragment) {
    this.homeFragment = fragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View rootView = inflater.inflate(R.layout.fragment_favor, container, false);
    swipe_refresh_layout = (PullToRefreshView) rootView.findViewById(R.id.swipe_refresh_layout);
    recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.scroll);
    recyclerView.setHasFixedSize(true);
    //设置默认动画
    DefaultItemAnimator animator = new DefaultItemAnimator();
    // Removed items fade out over 250 ms instead of the animator's default.
    animator.setRemoveDuration(250);
    recyclerView.setItemAnimator(animator);

    EventBus.getDefault().register(this);

    return rootView;
  }


  public void setListCallbackListener(ListCallbackListener dataFetchListener) {
    this.dataFetchListener = dataFetchListener;
  }

  /**
   * Lets the host react to load results: onDataGet fires only after a first page with entries,
   * while onDataEnpty fires on an empty first page and on any failed request.
   */
  public static interface ListCallbackListener {
    /**
     * 当网络返回数据，并且数据不为空的时候回调
     */
    public void onDataGet();


    /**
     * 网络返回数据为空或请求失败的时候回调
     */
    public void onDataEnpty();
  }

  ListCallbackListener dataFetchListener;

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onResume() {
    super.onResume();
    // isReplay is set by pauseCurrent(true), which happens when a video was opened with a seek
    // position, so playback resumes here on return.
    if (isReplay) {
      replayCurrent();
      isReplay = false;
    }
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
  }

  @Override protected void setAdapter() {
    // The adapter holds mList itself, so later changes to mList appear after a notify without
    // passing the adapter a new list.
    mAdapter = new CircleDetailsAdapter2(getActivity(), mList);
    mAdapter.setIClickItem(this);
    recyclerView.setAdapter(mAdapter);

    mList.clear();
    L.d("cache", "set adapter. want to get cache. topic id:" + mTopicId + "  fragment:" + this);
    // The entries arrive asynchronously through onGetCache, not as a return value.
    cache.getCache();
  }

  @Override
  public RecyclerView getRecycleView() {
    return recyclerView;
  }

  @UiThread protected void setAdapterWhenCacheReady(List<TopicDynamicEntity> entities) {
    L.d("cache", "on get cache. topic id:" + mTopicId + "  fragment:" + this);
    mCacheVersion = cache.getAttentionStampToShare(getActivity(), mTopicId);
    mList.clear();
    mList.addAll(entities);

    // The last cached entry's dates become the paging cursors, so a pull-up before any refresh
    // continues after the cached data.
    if (entities.size() >= 1) {
      mNewCreateData = entities.get(entities.size() - 1).getCreateDate();
      mNewUpdateData = entities.get(entities.size() - 1).getUpdateDate();
    }
    mAdapter.notifyDataSetChanged();

    // Reloads when the cache is past its expiry, empty or from a hot circle; an empty cache
    // therefore always leads to a network load.
    if (cache.isTopicDataExpired(getActivity(), mTopicId, System.currentTimeMillis()) || mList.isEmpty() || isHotCircle) {
      onRefreshStarted();
    }
  }

  @Override public void onGetCache(int topicId, List<TopicDynamicEntity> entities) {
    // Entries for any other topic id are ignored.
    if (topicId == mTopicId) {
      setAdapterWhenCacheReady(entities);
    }
  }

  @Override public void onSaveCache() {

  }

  /**
   * Appends to mList, so the caller must clear it first for a first page. With clear true, the
   * whole list is saved to the cache; later pages are not saved.
   */
  public void update(List<TopicDynamicEntity> newData, boolean clear) {
    List<TopicDynamicEntity> result = postProcess(newData);
    mList.addAll(result);
    L.d("fragment", "mNewCreateData = " + mNewCreateData);
    if (clear) {
      cache.saveCache(mList);
    }
    notifyAdapterDataSetChanged();
  }

  /**
   * Changes the entities in place and returns the same list. Null entries are skipped here but
   * still returned and added by update.
   */
  @Override protected List<TopicDynamicEntity> postProcess(List<TopicDynamicEntity> entities) {
    for (TopicDynamicEntity entity : entities) {
      if (entity != null) {
        // Entries arriving with topic id 0 are tagged with this fragment's topic.
        if (entity.getTopicId() == 0) {
          entity.setTopicId(mTopicId);
        }

        if (entity.getMediaList() != null) {
          // The media list is also stored as a JSON string.
          entity.setMediaListJsonString(JsonUtil.jsonFromObject(entity.getMediaList()));
        }

        // DoLikeCache supplies the like count given the server count, so a like made locally can
        // show before the server reflects it.
        entity.setGoodNum(DoLikeCache.getInstance().getActualValue(entity.getID(), entity.getGoodNum()));

        String caption;
        // Mixed entries use their summary as the displayed caption.
        if (entity.isMixed()) {
          caption = entity.getSummary();
        } else {
          caption = entity.getCaption();
        }
        // An existing HTML caption is kept, so processing the same entity twice does not rebuild
        // it.
        if (!TextUtils.isEmpty(caption) && entity.getHtmlCaption() == null) {
          CharSequence charSequence = StringUtils.emojiCharsequence(caption);
          entity.setHtmlCaption(charSequence);
        }

        // Stores the creation date converted by TimeUtils.convert_before2 for display.
        entity.setConvert_time(TimeUtils.convert_before2(entity.getCreateDate()));
      }
    }

    return entities;
  }

  @Override public void onOptionsMenuClosed(Menu menu) {
    super.onOptionsMenuClosed(menu);
  }

  @Override protected void setLayoutManager() {

    // The layout manager's smooth scroll is replaced so that long jumps finish quickly.
    mLayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false) {


      @Override
      public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                         final int position) {

        LinearSmoothScroller linearSmoothScroller =
            new LinearSmoothScroller(recyclerView.getContext()) {
              @Override
              protected int calculateTimeForScrolling(int dx) {
                // Distances over 2000 px are timed as 2000 px; a 10000 px jump takes the same time
                // as a 2000 px one.
                if (dx > 2000) {
                  dx = 2000;
                }
                return super.calculateTimeForScrolling(dx);
              }

              @Override
              public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction is delegated to the layout manager that owns this scroller.
                return mLayoutManager
                    .computeScrollVectorForPosition(targetPosition);
              }
            };

        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
      }
    };

    recyclerView.setLayoutManager(mLayoutManager);

    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // These positions go into shared fields, where other code reads them.
        firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        firstCompleteVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastItem = mLayoutManager.findLastVisibleItemPosition();
        int totalCount = mLayoutManager.getItemCount();
        // Loads more when the last visible item is one of the final two and the list is moving
        // down; with 20 items, a last visible position of 18 triggers it. Repeat triggers are
        // stopped by the net-loading check in getDynamicList.
        boolean readBottom = lastItem >= totalCount - 2 && dy > 0;   // 向上滑动
        if (readBottom) {
          onPullUpStarted();
        }
      }

      @Override public void onScrollStateChanged(final RecyclerView recy, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Footer changes wait until scrolling stops, so the list does not jump mid-fling.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          doHideFooterView();
        }
      }
    });

    // A second listener drives video playback from scroll positions.
    recyclerView.addOnScrollListener(videoScrollerListener);

    recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
      @Override public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

      }

      // isInTouch blocks footer changes while the finger is down; the up or cancel event clears
      // it.
      @Override public void onDownMotionEvent() {
        L.e("onDownMotionEvent");
        isInTouch = true;
      }

      @Override public void onPullUp() {
      }

      @Override public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        isInTouch = false;
      }
    });


  }

  /**
   * Acts only when the last data item is visible, no touch is in progress and the layout's last
   * item is showing. It then shows the end footer when paging has finished, and hides the footer
   * when the device is offline.
   */
  protected void doHideFooterView() {
    int lastItem = recyclerView.getLastVisiblePosition();
    if (lastItem == mList.size() - 1 && !isInTouch && isBottom()) {
      if (isDataInEnd) {
        addFooterEnd();
      } else {
        if (!DeviceUtils.CheckNetwork(getActivity())) {
          smoothHideFooterEnd();
        }

      }
    }
  }

  /**
   * True only when the layout manager's last item is at least partly on screen.
   */
  protected boolean isBottom() {
    int findLastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

    int itemCount = mLayoutManager.getItemCount();

    L.d("scroll", " last:" + findLastVisibleItemPosition + "  count:" + itemCount);
    return findLastVisibleItemPosition == itemCount - 1;
  }

  @Override
  public void onFragmentSelected() {
    // Playback starts 500 ms after the tab is selected, through the playFirstVideo runnable.
    playFirstVideoInList();
    L.d("video", "on fragment selected. topicId:" + mTopicId);
  }

  @Override
  public void onFragmentScrollOutOfScreen() {
    // Cancels a pending start, so quickly selecting and leaving a tab does not begin video off
    // screen; the pause is then posted to the same handler.
    handler.removeCallbacks(playFirstVideo);
    handler.post(new Runnable() {
      @Override
      public void run() {
        stopViewPlayInFragment();
      }
    });
    hideRefresh();

    L.d("video", " on fragment scroll out of screen. topicId:" + mTopicId);
  }


  /**
   * Kept as a field so that onFragmentScrollOutOfScreen can cancel it by identity.
   */
  Runnable playFirstVideo = new Runnable() {
    @Override
    public void run() {
      videoScrollerListener.playFirstVideo();
    }
  };

  private void playFirstVideoInList() {
    handler.postDelayed(playFirstVideo, 500);
  }

  private void stopViewPlayInFragment() {
    L.d("pause view play in fragment. topicId:" + mTopicId);
    videoScrollerListener.pauseCurrent();
  }

  boolean isReplay = false;

  public void replayCurrent() {
    videoScrollerListener.replayCurrent();
  }

  protected void pauseCurrent(boolean isReplay) {
    videoScrollerListener.pauseCurrent();
    // Remembers whether onResume should replay the video paused here.
    this.isReplay = isReplay;
  }


  @Override public void onRefreshList() {
    mAdapter.notifyDataSetChanged();
  }

  @Override public void onRefreshStarted() {
    // The first page is requested 600 ms later, but video pauses at once.
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        getDynamicList(mTopicId, true);
      }
    }, 600);
    stopViewPlayInFragment();
  }

  @Override protected void onPullUpStarted() {
    // Skips the request once a short page has marked the end of the data; the log line runs either
    // way.
    if (!isDataInEnd) {
      getDynamicList(mTopicId, false);
    }
    L.d("list", " data in end");
  }

  private void getDynamicList(int topicId, final boolean isFirstPage) {
    // When offline, the refresh indicator stops, an error toast is shown unless
    // TimeUtils.isFastToast(5000) returns true, and the footer is hidden if the user is at the
    // bottom and not touching.
    if (!DeviceUtils.CheckNetwork(getActivity())) {
      hideRefresh();
      if (!TimeUtils.isFastToast(5000)) {
        ToastUtil.show(getActivity(), R.string.error_msg);
      }
      int lastItem = recyclerView.getLastVisiblePosition();
      if (lastItem == mList.size() - 1 && !isInTouch && isBottom()) {
        smoothHideFooterEnd();
      }
      return;
    }
    // Allows one request at a time: the flag is set just below and cleared by both callback paths.
    if (getNetLoading()) {
      hideRefresh();
      return;
    }

    setNetLoading(true);
    if (!isFirstPage) {
      // Only next-page loads show the loading footer; first pages use the pull-to-refresh
      // indicator.
      addFooterLoading();
    }

    if (isFocus) {
      // The focus feed pages by the creation date of the last entry, sending -1 for a first page.
      long requestTime = isFirstPage ? -1 : mNewCreateData;
      L.d("fragment", " --NETWORK-- get focus dynamic list: "
          + " topicId: " + mTopicId + "  last update time:" + getLastDataCreateTime());
      RetrofitFactory.getService(getActivity()).getAttentionDynamicList(requestTime, new DynamicListCallback(topicId, isFirstPage));
    } else {
      // The topic feed pages by the last update date and also sends the cache version and ad sort;
      // all three are -1 for a first page.
      long requestTime = isFirstPage ? -1 : mNewUpdateData;
      long cacheVersion = isFirstPage ? -1 : mCacheVersion;
      int adSort = isFirstPage ? -1 : mAdSort;
      L.d("fragment", " --NETWORK-- get dynamic list: "
          + " topicId: " + mTopicId + "  last update time:" + getLastDataUpdateTime());
      RetrofitFactory.getService(getActivity()).getDynamicList(topicId, requestTime, cacheVersion, adSort,
          new DynamicListCallback(topicId, isFirstPage));
    }
  }

  /**
   * Set from each focus-feed response; it starts as true.
   */
  boolean hasAttentionDynamic = true;


  /**
   * Captures the topic id and page kind when the request is made, so a late reply is handled as
   * the kind of request it answers.
   */
  class DynamicListCallback implements Callback<TopicDynamicListResponse> {

    boolean isFirstPage;
    int topicId;

    public DynamicListCallback(int topicId, boolean isFirstPage) {
      this.isFirstPage = isFirstPage;
      this.topicId = topicId;
    }

    @Override public void success(TopicDynamicListResponse response, Response retrofitResponse) {
      // A reply that comes after the tabs were rebuilt finds this fragment's view gone.
      if (recyclerView == null) {
        return;
      }
      L.d("fragment", " url:" + retrofitResponse.getUrl());
      hideRefresh();
      setNetLoading(false);
      // Only return code "100" with a non-null result is processed; other codes just end the
      // loading state.
      if (response.getRetCode().equals("100") && response.getTopicListResult() != null) {
        TopicListResult topicList = response.getTopicListResult();
        // Only a first page of the topic feed supplies the cache version.
        if (isFirstPage && !isFocus) {
          mCacheVersion = topicList.getCacheVersion();
        }
        mAdSort = topicList.getAdSort();
        List<TopicDynamicEntity> entities = topicList.getDynamic();
        if (entities != null && !entities.isEmpty()) {
          // A page of fewer than 10 entries is treated as the last one; 7 entries set isDataInEnd
          // and show the end footer, while 10 or more keep the loading footer.
          if (entities.size() < 10) {
            isDataInEnd = true;
            addFooterEnd(false);
          } else {
            isDataInEnd = false;
            addFooterLoading();
          }

          // The cursors move to the last entry, so the next page starts after it.
          mNewCreateData = entities.get(entities.size() - 1).getCreateDate();
          mNewUpdateData = entities.get(entities.size() - 1).getUpdateDate();
          if (isFirstPage) {
            mList.clear();
          }

          update(entities, isFirstPage);
          if (isFirstPage) {
            // These values let isTopicDataExpired and getAttentionStampToShare judge the cache on
            // the next launch.
            cache.saveRefreshTimeToShare(getActivity(), mTopicId, System.currentTimeMillis());
            cache.saveAttentionStampToShare(getActivity(), mTopicId, mCacheVersion);


            if (dataFetchListener != null) {
              dataFetchListener.onDataGet();
            }
          }

        } else {
          // An empty page ends paging; on a first page the list is cleared and the empty list is
          // saved to the cache through update.
          isDataInEnd = true;
          doHideFooterView();
          if (isFirstPage && dataFetchListener != null) {
            dataFetchListener.onDataEnpty();
          }
          if (isFirstPage) {
            mList.clear();
          }
          update(new ArrayList<TopicDynamicEntity>(), isFirstPage);
        }

        // On the focus feed, when the server reports no followed dynamics, a recommendation header
        // is shown.
        if (isFocus) {
          hasAttentionDynamic = topicList.isHasAttentionDynamic();
          if (!hasAttentionDynamic) {
            addRecommendTipsHeader();
          }
        }
      }
    }

    /**
     * isDataInEnd is left unchanged, so a later pull-up can retry. The listener hears onDataEnpty
     * even when a next page fails.
     */
    @Override public void failure(RetrofitError error) {
      hideRefresh();
      setNetLoading(false);
      if (!isInTouch) {
        smoothHideFooterEnd();
      }

      if (dataFetchListener != null) {
        dataFetchListener.onDataEnpty();
      }
    }
  }


  DynamicListAction action;


  RelativeLayout recommendHeader;

  /**
   * The header is inflated at most once; later calls only switch its text to the logged-out tip.
   * The adapter's header size is kept equal to the number of attached headers, which is 1 or 0.
   */
  protected void addRecommendTipsHeader() {
    if (recommendHeader != null) {
      TextView tipText = (TextView) recommendHeader.findViewById(R.id.recommend_text);
      if (!UserUtil.isLogin()) {
        tipText.setText(R.string.recommend_tips_unlogin);
      }

      return;
    }
    recommendHeader = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.recommend_tips_layout, null);
    ImageView close = (ImageView) recommendHeader.findViewById(R.id.close_recommend);
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing the header detaches it and sets the adapter's header size back to 0, keeping the
        // two counts in step.
        recyclerView.removeHeaderView(recommendHeader);
        mAdapter.setHeaderSize(0);
      }
    });
    TextView tipText = (TextView) recommendHeader.findViewById(R.id.recommend_text);
    if (!UserUtil.isLogin()) {
      tipText.setText(R.string.recommend_tips_unlogin);
    }

    recyclerView.addHeaderView(recommendHeader);
    mAdapter.setHeaderSize(1);
  }


  @Override public void onDestroyView() {
    super.onDestroyView();
    // Drops every pending runnable, including the delayed refresh, video start and footer check,
    // so none runs against a destroyed view.
    handler.removeCallbacksAndMessages(null);
  }


  @Override public void onDestroy() {
    super.onDestroy();
  }

  @Override public void onClickDetail(TopicDynamicEntity entity) {
    // Pauses without a later replay before opening the detail page.
    pauseCurrent(false);
    action.startDetailActivity(entity, null);
    // Topic id -10 logs a different analytics event from the other topics.
    if (mTopicId == -10) {
      MobclickAgent.onEvent(getActivity(), "sygz-tzxq");
    } else {
      MobclickAgent.onEvent(getActivity(), "syqz-tzxq");
    }

    // Entity types 5 and 10 also log an event carrying the entry's title.
    if (entity.getEntityType() == 5 || entity.getEntityType() == 10) {
      MobclickAgent.onEvent(getActivity(), "gjrk_sy-dtlb", entity.getTitle());
    }
  }

  @Override public void onClickPhoto(int index, int pos, List<MediaItem> list) {
    pauseCurrent(false);
    action.startDetailImageActivity(index, pos, list);
  }

  @Override public void onClickVideo(MediaItem mediaItem, int seekto) {
    // Video resumes on return only when the player was opened at a position past 0.
    pauseCurrent(seekto > 0);
    L.d("video", " on click video. seek position:" + seekto);
    action.startMediaPlayActivity(mediaItem, seekto);
  }


  @Override public void onClickUser(TopicDynamicEntity entity) {
    pauseCurrent(false);
    // Entity types 1 and 8 open the author's zone; all other types open the detail page instead.
    if (entity.getEntityType() == 1 || entity.getEntityType() == 8) {
      MobclickAgent.onEvent(getActivity(), "sy-zz");
      action.startUserZoneActivity(entity.getMemberId(), entity.getID());
    } else {
      action.startDetailActivity(entity, null);
      if (entity.getEntityType() == 5 || entity.getEntityType() == 10) {
        MobclickAgent.onEvent(getActivity(), "gjrk_sy-dtlb", entity.getTitle());
      }
    }
  }

  @Override public void onClickFavorIcon(int pos, View view) {
    L.d("doPraise");
    // Users who are not logged in are sent to the login page and no praise is sent.
    if (!UserUtil.isLogin()) {
      GoPageUtil.jumpToLogin(getActivity());
      return;
    }
    TopicDynamicEntity entity = mList.get(pos);
    // The analytics event depends on whether the laud status is 1 before the praise toggles it.
    if (entity.getLaudStatus() == 1) {
      MobclickAgent.onEvent(getActivity(), "sy-qxdz");
    } else {
      MobclickAgent.onEvent(getActivity(), "sy-dz");
    }
    action.praise(entity);
  }


  /**
   * Does nothing until setAdapter has created mAdapter.
   */
  @Override void notifyAdapterDataSetChanged() {
    if (mAdapter != null) {
      mAdapter.notifyDataSetChanged();
      L.d("alike", " adapter notify data set changed");
      // Announces completion on EventBus, then checks the footer 100 ms later, after the adapter
      // has had time to lay out. On the fragment's handler, which onDestroyView clears: the tabs
      // are rebuilt at any time, and a check run after the view is gone has no list.
      EventBus.getDefault().post("fragment_list_pull_complete");
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          checkIfHideFootView();
        }
      }, 100);
    }
  }


  class FavorVideoController extends VideoController {
    /**
     * Returns the item's view only when its entity can play and the view is laid out; otherwise it
     * returns null.
     */
    @Override protected View getRecyleItemInPosition(int position) {
      View view = null;
      if (mAdapter != null) {
        TopicDynamicEntity dynamicStopEntity = mAdapter.getItem(position);
        if (dynamicStopEntity != null && dynamicStopEntity.canPlay()) {
          view = mLayoutManager.findViewByPosition(position);
        }
      }
      return view;
    }
  }
}
