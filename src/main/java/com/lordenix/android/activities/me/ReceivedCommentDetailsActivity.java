/*
 * Shows the comments the signed-in member received on one dynamic, and lets the member reply to
 * one of them. Startup runs in a fixed order: initData reads the dynamic id, builds the adapter,
 * loads cached rows on a background thread, then fetches the first page over the network on the UI
 * thread. More pages load as the list scrolls, using the createDate of the last row as a cursor.
 * The flags isInLoading and isEndOfList are shared by both loaders and by the scroll listener.
 * Replies go through DetailActionManager, and EventBus events then drive the progress bar and
 * unlock the input.
 */
package com.lordenix.android.activities.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.activities.DetailHtmlContentActivity;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.base.ISwipeRefreshView;
import com.lordenix.android.activities.fragments.detail.DetailActionManager;
import com.lordenix.android.adapters.ReceivedCommentDetailsAdapter;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.models.ReceivedCommentsEntity;
import com.lordenix.android.models.Review;
import com.lordenix.android.models.TopicDynamicEntity;
import com.lordenix.android.models.UserAction;
import com.lordenix.android.models.response.ReceivedCommentsResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.KeyBoardUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.gpu.Constants;
import com.lordenix.android.widgets.observableScrollView.FooterRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.lordenix.android.widgets.smoothemotionkeyboard.BottomInputLayout;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.phoenix.PullToRefreshView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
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
 * 收到的评论详情
 */
@EActivity(R.layout.activity_received_comment_details)
public class ReceivedCommentDetailsActivity extends BaseActivity
        implements ReceivedCommentDetailsAdapter.IClickItem,
        View.OnClickListener,
        ISwipeRefreshView, DetailActionManager.DetailActionCallbackListener {

    /**
     * Guards against overlapping requests. Each loader sets it before calling the server, and
     * every success, early-return and failure path clears it again.
     */
    private boolean isInLoading = false;
    /**
     * Set when a page comes back empty or with fewer than 10 rows. While it is set, scrolling no
     * longer triggers a load-more, until a later first-page response clears it.
     */
    private boolean isEndOfList = false;
    @ViewById(R.id.swipe_refresh_layout)
    PullToRefreshView mSwipeRefreshLayout;
    @ViewById(R.id.recycler_view)
    FooterRecyclerView recyclerView;
    /**
     * Handed to the adapter in setAdapter. Later code changes this list in place (addAll, clear)
     * and never assigns a new one.
     */
    private List<ReceivedCommentsEntity> mList;
    private ReceivedCommentDetailsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Cursor for load-more: the createDate of the last row received. It stays 0 until a page
     * arrives; the first-page request sends -1L instead.
     */
    private long lastReviewDate = 0;
    private int mDynamicId;
    /**
     * Reply target: onClickReply fills these three fields and sendComment reads them. Until a
     * reply is tapped they keep their defaults (0 and null).
     */
    private int mCurMemberId;
    private String mCurMemberName;
    private int mCurReviewId;
    private int mDynamicType;
    /**
     * Public static, so it is shared by every instance. It is true while the chosen-image strip in
     * the input is moving and false once that strip is idle.
     */
    public static boolean ifSubInScroll;
    private DetailActionManager detailActionManager;
    /**
     * True from sendComment until a Review event or doSendCommentAffair(false). onDestroy reads it
     * to decide whether to keep the selected photos.
     */
    private boolean mIsPublishing = false;
    @ViewById(R.id.face_layout)
    BottomInputLayout bottomInputLayout;
    @ViewById(R.id.comment_pic_guide)
    TextView commentPicGuide;

    @ViewById(R.id.common_head_back)
    ImageButton titleBack;
    @ViewById(R.id.common_head_title)
    TextView titleTextView;
    @ViewById(R.id.btn_dynamic)
    ImageView titleDynamic;
    /**
     * Not injected; initView takes it from bottomInputLayout.
     */
    EditText editText_content;
    @ViewById(R.id.publish_upload_progressBar)
    ProgressBar mProgressBar;

    @AfterViews
    void initView(){
        setImmerseLayout();
        titleBack.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        titleTextView.setText(getResources().getString(R.string.comment_details));
        titleDynamic.setOnClickListener(this);

        // The input starts hidden with its send button disabled. It only becomes visible when
        // onClickReply picks a reply target.
        editText_content = bottomInputLayout.getEditText();
        bottomInputLayout.getBtnSend().setEnabled(false);
        bottomInputLayout.setVisibility(View.INVISIBLE);
        bottomInputLayout = (BottomInputLayout) findViewById(R.id.face_layout);
        bottomInputLayout.setOnSendClickListener(this);
        bottomInputLayout.getEditText().setHint(R.string.dynamic_input_hint);
        bottomInputLayout.addPhotoShowLayout();
        bottomInputLayout.addShowImageLayout();
        bottomInputLayout.getChooseImageRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ifSubInScroll = false;
                } else {
                    ifSubInScroll = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ifSubInScroll = true;
            }
        });
        // The first time the keyboard opens and checkFirstComment passes, the picture guide shows
        // for 3000 ms. setFirstComment then marks it as shown. Hiding the keyboard sets the guide
        // to GONE at once.
        bottomInputLayout.setKeyboardShowListener(new BottomInputLayout.OnKeyboardShowListener() {
            @Override
            public void onShow(boolean isShow) {
                if (isShow) {
                    //首次评论,弹出引导
                    if (bottomInputLayout.checkFirstComment() && commentPicGuide.getVisibility() != View.VISIBLE) {
                        commentPicGuide.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                commentPicGuide.setVisibility(View.INVISIBLE);
                            }
                        }, 3000);
                        bottomInputLayout.setFirstComment();
                    }
                } else {
                    if (commentPicGuide.getVisibility() != View.GONE)
                        commentPicGuide.setVisibility(View.GONE);
                }
            }
        });
    }

    @AfterViews
    void initData(){
        // Both extras default to 0 when absent. This must run before setupRecyclerView, because
        // the adapter and the cache query both use mDynamicId.
        mDynamicId = getIntent().getIntExtra("dynamicId", 0);
        mDynamicType = getIntent().getIntExtra("dynamicType", 0);
        detailActionManager = new DetailActionManager(this);
        detailActionManager.setDetailActionCallbackListener(this);
        setupRecyclerView();
        // Registering here pairs with the unregister in onDestroy; the onEventMainThread methods
        // receive the events.
        EventBus.getDefault().register(this);
    }

    /**
     * Order matters here: the adapter and the layout manager must exist before getCachedFromDB
     * fills mList. A pull only starts a request when prepareRefresh reports that none is in
     * flight; otherwise the spinner is simply hidden.
     */
    protected void setupRecyclerView() {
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

        getCachedFromDB();
    }

    protected void setAdapter() {
        mList = new ArrayList<>();
        mAdapter = new ReceivedCommentDetailsAdapter(this, mDynamicId, mList);
        mAdapter.setIClickItem(this);
        recyclerView.setAdapter(mAdapter);
    }

    protected void setLayoutManager() {
        mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Load-more fires while scrolling down once the last visible position is within two of the
        // item count. Example: with 12 items and position 10 visible, 10 >= 12 - 2, so the next
        // page is requested, unless a load is running or the end was reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();
                int totalItemCount = mLayoutManager.getItemCount();
                if (lastItemPosition >= totalItemCount - 2 && dy > 0) {
                    if (!isInLoading && !isEndOfList) {
                        getReceivedRefreshComments();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recy, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, the footer is reconciled with the end-of-list and network
                // state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    doHideFooterView();
                }
            }

        });

        // Only the touch callbacks do anything here. They keep isInTouch up to date so that footer
        // changes wait until the finger is lifted.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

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

    private void doHideFooterView() {
        // Acts only when the last data row is visible, no touch is active, and the layout is at
        // its bottom. In that case it shows the end footer if the list has ended, or retracts the
        // footer when there is no network; in any other case the footer is left alone.
        if (recyclerView.getLastVisiblePosition() == mList.size() - 1 && !isInTouch && isBottom()) {
            if (isEndOfList) {
                recyclerView.addFooterEnd(true);
            } else if (!DeviceUtils.CheckNetwork(this)) {
                recyclerView.smoothHideFooterEnd();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 获取收到的评论
     */
    private void getReceivedComments() {
        // Without a network, the spinner is hidden and the footer is pulled back if the user is at
        // the bottom. The toast is skipped when isFastToast(5000) reports that another came too
        // recently.
        if (!DeviceUtils.CheckNetwork(this)) {
            hideRefresh();
            if (!TimeUtils.isFastToast(5000))
                ToastUtil.show(this, R.string.error_msg);
            if (recyclerView.getLastVisiblePosition() == mList.size() - 1 && !isInTouch && isBottom()) {
                recyclerView.smoothHideFooterEnd();
            }
        }
        if (isInLoading) {
            hideRefresh();
        }

        isInLoading = true;
        int memeberId = UserUtil.getMemberId();
        // The first page is requested for the current member and this dynamic, with -1L in the
        // cursor slot.
        RetrofitFactory.getService(this)
                .getReceivedComments(memeberId, mDynamicId, -1L,
                        new retrofit.Callback<ReceivedCommentsResponse>() {
                            @Override
                            public void success(ReceivedCommentsResponse receivedCommentsResponse, Response response) {
                                // Only return code "100" is handled as data; any other code shows
                                // the server's message as a toast.
                                if (receivedCommentsResponse.getRetCode().equals("100")) {
                                    List<ReceivedCommentsEntity> receivedCommentsEntities = receivedCommentsResponse.getResult();
                                    if (receivedCommentsEntities == null || receivedCommentsEntities.isEmpty()) {
                                        isInLoading = false;
                                        isEndOfList = true;
                                        doHideFooterView();
                                        hideRefresh();
                                        return;
                                    } else if (receivedCommentsEntities.size() < 10) {
                                        isEndOfList = true;
                                        recyclerView.addFooterEnd(false);
                                    } else {
                                        isEndOfList = false;
                                        recyclerView.addFooterLoading();
                                    }

                                    // When the first id of the response matches the first row
                                    // shown, the list is left as it is. Example: the list shows
                                    // ids 50, 49, … and the server also starts at 50, so nothing
                                    // changes. If the server starts at 52, the list is replaced by
                                    // the server page and the cache is rewritten.
                                    if(mList!=null && !mList.isEmpty()){

                                        if(mList.get(0).getID() == receivedCommentsEntities.get(0).getID()){
                                            isInLoading = false;
                                            hideRefresh();
                                            // The cursor moves to the last row already shown, so
                                            // the next load-more continues after every page that
                                            // the list still holds.
                                            lastReviewDate = mList.get(mList.size() - 1).getCreateDate();
                                            return;
                                        }else{
                                            saveListToDB(receivedCommentsEntities);
                                            mList.clear();
                                            mList.addAll(receivedCommentsEntities);
                                        }
                                    }else{
                                        saveListToDB(receivedCommentsEntities);
                                        mList.addAll(receivedCommentsEntities);
                                    }

                                    notifyAdapterDataSetChanged();
                                    // Points the load-more cursor at the oldest row of the page
                                    // just received.
                                    lastReviewDate = receivedCommentsEntities.get(receivedCommentsEntities.size() - 1).getCreateDate();
                                } else {
                                    ToastUtil.show(ReceivedCommentDetailsActivity.this, receivedCommentsResponse.getRetMessage());
                                }
                                isInLoading = false;
                                hideRefresh();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                isInLoading = false;
                                // The footer is only retracted while no finger is on the list; the
                                // spinner and the flag are always reset.
                                if (!isInTouch)
                                    recyclerView.smoothHideFooterEnd();
                                hideRefresh();
                                ToastUtil.show(ReceivedCommentDetailsActivity.this, R.string.bad_network_state);
                            }
                        });
    }

    /**
     * 加载更多数据时调用此方法
     */
    private void getReceivedRefreshComments() {
        // Load-more: it sends lastReviewDate as the cursor and appends the page to mList. The page
        // is not written to the database, so the cache only ever holds a first page.
        if (!DeviceUtils.CheckNetwork(this)) {
            hideRefresh();
        }
        if (isInLoading) {
            hideRefresh();
        }

        isInLoading = true;
        int memeberId = UserUtil.getMemberId();
        RetrofitFactory.getService(this)
                .getReceivedComments(memeberId, mDynamicId, lastReviewDate,
                        new retrofit.Callback<ReceivedCommentsResponse>() {
                            @Override
                            public void success(ReceivedCommentsResponse receivedCommentsResponse, Response response) {
                                if (receivedCommentsResponse.getRetCode().equals("100")) {
                                    List<ReceivedCommentsEntity> receivedCommentsEntities = receivedCommentsResponse.getResult();
                                    if (receivedCommentsEntities == null || receivedCommentsEntities.isEmpty()) {
                                        isEndOfList = true;
                                        doHideFooterView();
                                        isInLoading = false;
                                        hideRefresh();
                                        return;
                                    } else if (receivedCommentsEntities.size() < 10) {
                                        isEndOfList = true;
                                        recyclerView.addFooterEnd(false);
                                    } else {
                                        isEndOfList = false;
                                        recyclerView.addFooterLoading();
                                    }
                                    // Rows are appended without checking for ids already in the
                                    // list.
                                    mList.addAll(receivedCommentsEntities);
                                    notifyAdapterDataSetChanged();
                                    lastReviewDate = receivedCommentsEntities.get(receivedCommentsEntities.size() - 1).getCreateDate();
                                } else {
                                    ToastUtil.show(ReceivedCommentDetailsActivity.this, receivedCommentsResponse.getRetMessage());
                                }
                                isInLoading = false;
                                hideRefresh();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                isInLoading = false;
                                if (!isInTouch)
                                    recyclerView.smoothHideFooterEnd();
                                hideRefresh();
                                ToastUtil.show(ReceivedCommentDetailsActivity.this, R.string.bad_network_state);
                            }
                        });
    }

    @Override
    public void onClickReply(int dynamicId, int reviewId, String memberName, int memberId) {
        if (bottomInputLayout != null) {
            mCurReviewId = reviewId;
            mCurMemberId = memberId;
            mCurMemberName = memberName;
            bottomInputLayout.setVisibility(View.VISIBLE);
            showInputHint("回复" + memberName + ":");
            MobclickAgent.onEvent(this,"pllb-hf");
        }

    }

    @Override
    public void onClickPhoto(int index, int type, List<MediaItem> mediaItems) {
        Intent intent = new Intent(this, DetailImageActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("index", index);
        // The cast throws ClassCastException unless the list passed in is Serializable.
        intent.putExtra("data", (Serializable) mediaItems);
        startActivity(intent);
    }

    @Override
    public void onClickUser(int memberId, int dynamicId) {
        // Closes the keyboard before leaving, so it does not stay open over the user's home
        // screen.
        KeyBoardUtils.closeKeybord(editText_content, this);
        startUserHomeActivity(memberId, dynamicId);
        MobclickAgent.onEvent(this,"pllb-tx");
    }

    @Override
    public void onClick(View v) {
        // The send button arrives here because initView registers this activity through
        // setOnSendClickListener. The back button and the title both close the keyboard and then
        // finish.
        switch (v.getId()) {
            case R.id.btnSend:
                sendComment();
                break;
            case R.id.btn_dynamic:
                startDetailActivity(mDynamicId, mDynamicType);
                break;
            case R.id.common_head_back: //返回摁扭
            case R.id.common_head_title:
                KeyBoardUtils.closeKeybord(editText_content, this);
                finish();
                break;
        }
    }

    protected boolean prepareRefresh() {
        // A pull-to-refresh is refused while either loader is running.
        return !isInLoading;
    }

    protected void onRefreshStarted() {
        getReceivedComments();
    }

    @Override
    public void showRefresh() {

    }

    @Override
    public void hideRefresh() {
        // Runs after a 200 ms delay, so calling it several times in a row is harmless.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }


    /**
     * 进入动态详情
     */
    private void startDetailActivity(int dynamicId, int dynamicType) {

        // Either branch opens DetailHtmlContentActivity with the id in the "dynamic_id" extra,
        // then logs an analytics event.
        if (TopicDynamicEntity.isMixed(dynamicType)) {
            Intent intent = new Intent(this, DetailHtmlContentActivity.class);
            intent.putExtra("dynamic_id", dynamicId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, DetailHtmlContentActivity.class);
            intent.putExtra("dynamic_id", dynamicId);
            startActivity(intent);
        }

        MobclickAgent.onEvent(this,"pllb-tzxq");
    }

    public void startUserHomeActivity(int memberId, int dynamicId) {
        // Only memberId is passed on, as "queryMemberId"; dynamicId is not put in the intent.
        Intent intent = new Intent();
        intent.putExtra("queryMemberId", memberId);
        intent.setClass(this, UserHomeActivity_.class);
        startActivity(intent);
    }


    /**
     * Runs on an AndroidAnnotations background thread. It reads the cached rows for this member
     * and dynamic and rebuilds each row's media list from its stored JSON. It then hands the rows
     * to updateReceivedComment on the UI thread, which also starts the network load, so the
     * network load runs even when the cache is empty.
     */
    @Background
    protected void getCachedFromDB() {

        List<ReceivedCommentsEntity> list = ReceivedCommentsEntity.find(ReceivedCommentsEntity.class, "myMemberId = ? and dynamicId = ?",
                String.valueOf(UserUtil.getMemberId()), String.valueOf(mDynamicId));
        if (list != null && !list.isEmpty()) {
            for (ReceivedCommentsEntity receivedCommentsEntity : list) {
                List<MediaItem> mediaItems = JsonUtil.readJsonArray(receivedCommentsEntity.getMediaListJsonString(), MediaItem.class);
                receivedCommentsEntity.setMediaList(mediaItems);
            }
        }
        updateReceivedComment(list);
    }

    @Background
    protected void saveListToDB(List<ReceivedCommentsEntity> list) {
        int memberId = UserUtil.getMemberId();
        ReceivedCommentsEntity.deleteAll(ReceivedCommentsEntity.class, "myMemberId = ? and dynamicId = ?",
                String.valueOf(memberId), String.valueOf(mDynamicId));
        for (ReceivedCommentsEntity receivedCommentsEntity : list) {
            receivedCommentsEntity.setMyMemberId(memberId);
            receivedCommentsEntity.setDynamicId(mDynamicId);
            if (receivedCommentsEntity.getMediaList() != null)
                receivedCommentsEntity.setMediaListJsonString(JsonUtil.jsonFromObject(receivedCommentsEntity.getMediaList()));
        }
        ReceivedCommentsEntity.saveInTx(list);
    }

    @UiThread
    protected void updateReceivedComment(List<ReceivedCommentsEntity> list) {
        mList.addAll(list);
        notifyAdapterDataSetChanged();
        getReceivedComments();
    }

    private void notifyAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // The footer check runs 100 ms after the data change, not immediately.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.checkIfHideFootView();
                }
            }, 100);
        }
    }


    /**
     * 发送评论
     */
    private void sendComment() {
        // Locks the input before sending, so the same text cannot be sent twice. The send uses the
        // reply target chosen last and the current text, then hides the keyboard.
        doSendCommentAffair(true);
        mProgressBar.setVisibility(View.VISIBLE);
        detailActionManager.sendReview(mDynamicId, mCurReviewId, mCurMemberName, mCurMemberId, 0, bottomInputLayout.getEditText().getText().toString());
        bottomInputLayout.hideKeyBoardView();
        mIsPublishing = true;
    }

    /**
     * 展示回复评论的hint
     */
    private void showInputHint(String targetMemberName) {
        // The hint names the reply target. Focus is forced onto the field and the keyboard is
        // opened programmatically.
        editText_content.setHint(targetMemberName);
        editText_content.setFocusableInTouchMode(true);
        editText_content.setCursorVisible(true);
        editText_content.requestFocus();
        KeyBoardUtils.openKeybord(editText_content, ReceivedCommentDetailsActivity.this);
    }

    /**
     * 清空评论框
     */
    public void clearEdittextContent() {
        // Resets the field to its default hint and hides the input again until the next reply is
        // tapped.
        editText_content.setText("");
        editText_content.setHint(R.string.dynamic_input_hint);
        KeyBoardUtils.closeKeybord(editText_content, this);
        bottomInputLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void doAttentionCallback() {

    }

    @Override
    public void cancelAttentionCallback() {

    }

    @Override
    public void doAlikeCallBack(int commentPosition, UserAction userAction, int adapterMode) {

    }

    @Override
    public void addReviewCallBack(Review review) {
        clearEdittextContent();
    }

    @Override
    public void deleteDynamicSuccess() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected boolean isBottom() {
        // True only when the last item the layout manager counts (a footer, if the adapter counts
        // one) is visible. Example: count 15 and last visible 14 gives true.
        int last = mLayoutManager.findLastVisibleItemPosition();
        int count = mLayoutManager.getItemCount();
        L.d("scroll", " last:" + last + "  count:" + count);
        return last == count - 1;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // The selected photos are kept when a send is still in flight, and cleared otherwise.
        if (!mIsPublishing) {
            Bimp.clearSelectedPhotoList();
        }
        super.onDestroy();

    }

    public void onEventMainThread(String string) {
        // "publish_photo_refresh" refreshes the image strip. "publish_is_sending" and
        // "publish_failed" unlock the input; any other string is ignored.
        if (string.equals("publish_photo_refresh")) {
            bottomInputLayout.updateShowImageLayout();
        } else if (string.equals("publish_is_sending") || string.equals("publish_failed")) {
            doSendCommentAffair(false);
        }
    }

    /**
     * A posted Review means the send finished: this clears the text, unlocks the input, resets the
     * progress bar and ends the publishing state.
     */
    public void onEventMainThread(Review ev) {
        bottomInputLayout.getEditText().setText("");
        bottomInputLayout.hideKeyBoardView();
        doSendCommentAffair(false);
        bottomInputLayout.updateShowImageLayout();
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        mIsPublishing = false;
    }

    public void onEventMainThread(PublishStatusItem item) {
        // Status 1 only moves progress forward, never back. Status 2 hides the bar but leaves the
        // input locked; the Review event unlocks it. Status 3 unlocks the input and hides the bar.
        // Any other status is ignored.
        switch (item.getStatus()) {
            case 1://发送中，更改状态(更新进度)
                if (mProgressBar != null && item.getProgress() > mProgressBar.getProgress()) {
                    mProgressBar.setProgress(item.getProgress());
                }
                break;
            case 2://成功,重置进度条
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                break;
            case 3://失败,更新状态
                doSendCommentAffair(false);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1068 with RESULT_OK is handled. A URI in the result becomes the camera
        // path directly. Without one, the bitmap in the "data" extra is saved as a generated .jpg
        // under APP_PICS_FOLDER. updateCameraCapture runs even when data is null, so it then sees
        // whatever Bimp.cameraFilePath already held.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1068:
                    if (data != null) {
                        Uri uri = data.getData();
                        L.d("uri = " + uri);
                        if (null == uri) {
                            Bundle bundle = data.getExtras();
                            L.d("bundle = " + bundle);
                            if (bundle != null) {
                                Bitmap bitmap = (Bitmap) bundle.get("data"); //get bitmap
                                if (bitmap != null) {
                                    File originFile = new File(Constants.APP_PICS_FOLDER);
                                    String fileName = Constants.generateFileName() + ".jpg";
                                    L.d("fileName = " + fileName);
                                    if (FileUtil.saveToPictures(bitmap, originFile, fileName) != null) {
                                        // The recorded path assumes the file sits in a "lordenix"
                                        // folder under APP_PICS_FOLDER.
                                        Bimp.cameraFilePath = originFile + File.separator + "lordenix" + File.separator + fileName;
                                    }
                                }
                            }
                        } else {
                            Bimp.cameraFilePath = uri + "";
                        }
                    }

                    bottomInputLayout.updateCameraCapture();

                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void doSendCommentAffair(boolean bSend) {
        // Passing true locks the text field and the send button and sets the application-wide
        // publishing flag; passing false undoes all three.
        mIsPublishing = bSend;
        bottomInputLayout.getEditText().setEnabled(!bSend);
        bottomInputLayout.getBtnSend().setEnabled(!bSend);
        YXQApplication.getInstance().setIsPublishComment(bSend);
    }
}
