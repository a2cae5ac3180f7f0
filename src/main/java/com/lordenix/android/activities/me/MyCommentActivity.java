/*
 * Lists the signed-in member's own comments, showing cached rows from the local database first and
 * then refreshing from the server. Setting the adapter starts getCachedFromDB on a background
 * thread. Its result is handed to updateMyComment on the UI thread, which appends it and only then
 * calls getMyComments for the newest page. If the server's newest comment matches the first cached
 * one, the cache is kept; otherwise both the list and the stored cache are replaced. Scrolling
 * down near the end calls getMyCommentsRefreshList, which pages on from the creation date of the
 * last loaded comment, and isInLoading stops a second request from starting while one is in
 * flight.
 */
package com.lordenix.android.activities.me;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.adapters.MyCommentDetailsAdapter;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.MyCommentsEntity;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.response.MyCommentsResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.observableScrollView.FooterRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_my_comment)
public class MyCommentActivity extends BaseActivity implements MyCommentDetailsAdapter.IClickItem, View.OnClickListener {

    @ViewById(R.id.common_head_back)
    ImageButton titleBack;

    @ViewById(R.id.common_head_title)
    TextView titleTextView;

    @ViewById(R.id.recycler_view)
    FooterRecyclerView recyclerView;

    @ViewById(R.id.empty_content_layout)
    RelativeLayout mEmptyContentLayout;

    LinearLayoutManager mLayoutManager;

    private MyCommentDetailsAdapter mAdapter;

    /**
     * Set when a request starts and cleared in every success and failure callback; both loaders
     * skip their request while it is true.
     */
    private boolean isInLoading = false;

    /**
     * Paging cursor: the creation date of the last comment in the most recent page, sent as the
     * starting point of the next page request.
     */
    private long lastReviewDate = 0;

    /**
     * Set once a page comes back with fewer than 10 items or with none; it stops the scroll
     * listener from asking for more pages.
     */
    private boolean isEndOfList = false;

    /**
     * Backing list shared with the adapter. It is handed to the adapter once and after that only
     * changed in place, with each change followed by notifyAdapterDataSetChanged.
     */
    private List<MyCommentsEntity> mNewList = new ArrayList<>();

    @AfterViews
    void initView() {
        setImmerseLayout();
        this.titleBack.setOnClickListener(this);
        this.titleTextView.setOnClickListener(this);
        this.titleTextView.setText(this.getResources().getString(R.string.my_comment));
    }

    @AfterViews
    void initData() {
        setupRecyclerView();
    }

    protected void setupRecyclerView() {
        setAdapter();
        setLayoutManager();
    }

    protected void setAdapter() {
        mAdapter = new MyCommentDetailsAdapter(this, mNewList);
        mAdapter.setIClickItem(this);
        recyclerView.setAdapter(mAdapter);
        // The cache load starts only after the adapter is attached, so the later updateMyComment
        // call has an adapter to notify.
        getCachedFromDB();
    }

    protected void setLayoutManager() {
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                int totalItemCount = mLayoutManager.getItemCount();
                // Loads the next page when scrolling downward brings the last visible row within
                // the final two positions. For example, with 20 items a last visible position of
                // 18 qualifies. The loading and end flags prevent duplicate or pointless requests.
                if (lastVisibleItem >= totalItemCount - 2 && dy > 0 && !isInLoading && !isEndOfList) {
                    //加载更多
                    getMyCommentsRefreshList();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(MyCommentActivity.this.recyclerView, newState);
                // When scrolling stops, the footer is brought in line with the end-of-list and
                // network state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    doHideFooterView();
                }
            }
        });
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll,
                                        boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {
                // isInTouch records whether a finger is down; footer hiding is held back while it
                // is true.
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
     * 隐藏foot
     */
    private void doHideFooterView() {
        // Acts only when the last data item is the last visible one, no touch is active and the
        // list rests at the very bottom. At the end of the list the end footer is shown; when
        // offline the footer is hidden; otherwise the footer is left alone.
        if (recyclerView.getLastVisiblePosition() == mNewList.size() - 1 && !isInTouch && isBottom()) {
            if (isEndOfList) {
                recyclerView.addFooterEnd(false);
            } else if (!DeviceUtils.CheckNetwork(this)) {
                recyclerView.smoothHideFooterEnd();
            }
        }
    }


    private void getMyComments() {
        if (!DeviceUtils.CheckNetwork(this)) {
            return;
        }
        if (!isInLoading) {
            isInLoading = true;
            int memberID = UserUtil.getMemberId();
            // Passing -1L as the date requests the first page; the returned page decides the
            // footer state and the next paging cursor.
            RetrofitFactory.getService(this).getMyCommentsList(memberID, -1L, new Callback<MyCommentsResponse>() {
                @Override
                public void success(MyCommentsResponse myCommentsResponse, Response response) {
                    isInLoading = false;
                    // Only a return code of "100" counts as success; any other code shows the
                    // server's message and leaves the list untouched.
                    if (myCommentsResponse.getRetCode().equals("100")) {
                        List<MyCommentsEntity> myCommentsEntities = myCommentsResponse.getResult();
                        if (myCommentsEntities != null && !myCommentsEntities.isEmpty()) {
                            // Fewer than 10 items means this is the last page.
                            if (myCommentsEntities.size() < 10) {
                                isEndOfList = true;
                                recyclerView.addFooterEnd(false);
                            } else {
                                isEndOfList = false;
                                recyclerView.addFooterLoading();
                            }
                            /* 删除不一致的缓存 */
                            if (mNewList == null || mNewList.isEmpty()) {
                                // With no cached rows, the page is stored and shown as it is.
                                saveListToDB(myCommentsEntities);
                                mNewList.addAll(myCommentsEntities);
                            } else if (mNewList.get(0).getID() == myCommentsEntities.get(0).getID()) {
                                lastReviewDate = myCommentsEntities.get(myCommentsEntities.size() - 1).getCreateDate();
                                return;
                            } else {
                                saveListToDB(myCommentsEntities);
                                mNewList.clear();
                                mNewList.addAll(myCommentsEntities);
                            }
                            notifyAdapterDataSetChanged();
                            lastReviewDate = myCommentsEntities.get(myCommentsEntities.size() - 1).getCreateDate();
                        } else {
                            // The server returned no comments. The empty layout appears only if
                            // the cache also left the list empty, and paging stops.
                            showEmptyContentLayout();
                            isInLoading = false;
                            isEndOfList = true;
                            doHideFooterView();
                        }
                    } else {
                        ToastUtil.show(MyCommentActivity.this, myCommentsResponse.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // While the user is touching the list, the footer is left in place.
                    if (!isInTouch) {
                        recyclerView.smoothHideFooterEnd();
                    }
                    isInLoading = false;
                    ToastUtil.show(MyCommentActivity.this, R.string.bad_network_state);
                }
            });
        }
    }

    /**
     * 上拉查询
     */
    private void getMyCommentsRefreshList() {
        if (!DeviceUtils.CheckNetwork(this)) {
            return;
        }
        if (!isInLoading) {
            // The loading footer is shown before the request so progress is visible at the bottom.
            recyclerView.addFooterLoading();
            isInLoading = true;
            int memberID = UserUtil.getMemberId();
            // Continues from lastReviewDate, the creation date of the last comment already loaded.
            RetrofitFactory.getService(this).getMyCommentsList(memberID, lastReviewDate, new Callback<MyCommentsResponse>() {
                @Override
                public void success(MyCommentsResponse myCommentsResponse, Response response) {
                    isInLoading = false;
                    if (myCommentsResponse.getRetCode().equals("100")) {
                        List<MyCommentsEntity> myCommentsEntities = myCommentsResponse.getResult();
                        if (myCommentsEntities != null && !myCommentsEntities.isEmpty()) {
                            if (myCommentsEntities.size() < 10) {
                                isEndOfList = true;
                                recyclerView.addFooterEnd(false);
                            } else {
                                isEndOfList = false;
                                recyclerView.addFooterLoading();
                            }
                            // Pages are appended here, unlike the first load, which may replace
                            // the whole list.
                            mNewList.addAll(myCommentsEntities);
                            notifyAdapterDataSetChanged();
                            lastReviewDate = myCommentsEntities.get(myCommentsEntities.size() - 1).getCreateDate();
                        } else {
                            // An empty page ends paging, and the footer is updated if the list is
                            // resting at the bottom.
                            isEndOfList = true;
                            doHideFooterView();
                        }
                    } else {
                        ToastUtil.show(MyCommentActivity.this, myCommentsResponse.getRetMessage());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    isInLoading = false;
                    if (!isInTouch) {
                        recyclerView.smoothHideFooterEnd();
                    }
                    ToastUtil.show(MyCommentActivity.this, R.string.bad_network_state);
                }
            });
        }
    }

    private void showEmptyContentLayout() {
        // Switches between the empty placeholder and the list depending on whether any comments,
        // cached or fetched, are held.
        if (mNewList.isEmpty()) {
            mEmptyContentLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyContentLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void notifyAdapterDataSetChanged() {
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
            // The footer check runs 100 ms later, giving the RecyclerView time to lay out the
            // changed data before it decides whether to hide the footer.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.checkIfHideFootView();
                }
            }, 100);
        }
    }


    @Override
    public void onClickUser(int memberId, int dynamicId) {
    }

    @Override
    public void onClickWhole(int strUrl, int resType) {
        // Both kinds of dynamic open the HTML detail screen with the ID under "dynamic_id", and an
        // analytics event is recorded for the jump.
        if (TopicDynamicEntity.isMixed(resType)) {
            Intent intent = new Intent(this, DetailHtmlContentActivity.class);
            intent.putExtra("dynamic_id", strUrl);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(this, DetailHtmlContentActivity.class);
            intent.putExtra("dynamic_id", strUrl);
            this.startActivity(intent);
        }
        MobclickAgent.onEvent(this, "pldtz-tzxq");
    }

    @Override
    public void onClickPhoto(int index, int type, List<MediaItem> mediaItems) {
        Intent intent = new Intent(this, DetailImageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        // The media list travels as a Serializable extra, so the list object must be serializable
        // at runtime.
        intent.putExtra("data", (Serializable) mediaItems);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_head_back) {
            this.finish();
        }
        // The title and the back button both close the screen.
        if (v.getId() == R.id.common_head_title) {
            this.finish();
        }
    }

    @Background
    protected void getCachedFromDB() {
        int keyMemberId = UserUtil.getMemberId();
        // Rows are filtered by the member ID they were saved with in saveListToDB, so rows cached
        // for other members are not returned.
        List<MyCommentsEntity> cacheList = MyCommentsEntity.find(MyCommentsEntity.class, "myMemberId = ?", String.valueOf(keyMemberId));
        if (cacheList != null && !cacheList.isEmpty()) {
            for (MyCommentsEntity item : cacheList) {
                // Media lists are stored as a JSON string column and are rebuilt into MediaItem
                // objects here.
                List<MediaItem> mediaItems = JsonUtil.readJsonArray(item.getMediaListJsonString(), MediaItem.class);
                item.setMediaList(mediaItems);
            }
        }
        // Hands the rows to the UI thread; the network refresh starts only after the cached rows
        // are shown.
        updateMyComment(cacheList);
    }

    @Background
    protected void saveListToDB(List<MyCommentsEntity> reviewList) {
        int memberID = UserUtil.getMemberId();
        // This member's old rows are deleted first, so the cache holds only the latest first page.
        MyCommentsEntity.deleteAll(MyCommentsEntity.class, "myMemberId = ?", String.valueOf(memberID));
        for (MyCommentsEntity item : reviewList) {
            item.setMyMemberId(memberID);
            if (item.getMediaList() != null) {
                // The media list is serialised to JSON because it is stored as a single string
                // field; items whose media list is null get no JSON written.
                String atString = JsonUtil.jsonFromObject(item.getMediaList());
                item.setMediaListJsonString(atString);
            }
        }
        // All rows are saved in one transaction.
        MyCommentsEntity.saveInTx(reviewList);
    }

    @UiThread
    protected void updateMyComment(List<MyCommentsEntity> reviewList) {
        // Appends rather than replaces, then starts the server refresh; getMyComments then decides
        // whether these cached rows stay.
        mNewList.addAll(reviewList);
        notifyAdapterDataSetChanged();
        getMyComments();
    }

    protected boolean isBottom() {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int itemCount = mLayoutManager.getItemCount();
        L.d("scroll", " last:" + lastVisibleItemPosition + "  count:" + itemCount);
        // True when the layout manager's last item is visible; the position and count are logged
        // under the tag "scroll".
        return lastVisibleItemPosition == itemCount - 1;
    }
}
