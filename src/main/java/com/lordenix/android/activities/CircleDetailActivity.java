/*
 * Shows one circle. initData runs after AndroidAnnotations injects the views: it reads the topic
 * id, builds the list and the floating publish icons, then starts two separate requests,
 * loadTopicDetail for the header and getDynamicList for the first page of posts. Scrolling near
 * the bottom fetches later pages with the cursors saved from the previous response, and a
 * VideoScrollListener drives video playback through CircleVideoController. Joining or leaving the
 * circle updates the server, the follow icon and the locally saved ChannelItem tabs, then posts an
 * EventBus string. Posts published to this circle arrive through EventBus and go on top, and
 * clicks on list items are handed to DynamicListAction.
 */
package com.lordenix.android.activities;

import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.adapters.CircleDetailsAdapter2;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.VideoController;
import com.lordenix.android.media.VideoScrollListener;
import com.lordenix.android.models.AddDynamicResEntity;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.QueryTopicDetail;
import com.lordenix.android.models.TopicDetail;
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
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.FloatView;
import com.lordenix.android.widgets.PublishInputDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 普通圈子（type 1）主页：圈子名称、简介、关注按钮，圈内动态列表和发布按钮。投票圈子见
 * CircleVoteDetailActivity。extra key_topic_id 是圈子 id；从录屏工具来时 key_publish_item 带着
 * 录好的视频，打开后直接进入发布并选中它。
 */
@EActivity(R.layout.activity_circle_detail)
public class CircleDetailActivity extends BaseActivity implements View.OnClickListener,
        CircleDetailsAdapter2.IClickItem, DynamicListAction.ActionInterface, FloatView.FloatInterface {

    @ViewById(R.id.circle_detail_toolbar)
    Toolbar circle_detail_toolbar;

    @ViewById(R.id.circle_detail_toolbarTitle)
    TextView title;

    @ViewById(R.id.circle_jion_tv)
    ImageView circle_jion_tv;

    @ViewById(R.id.circle_desc)
    TextView circle_desc;

    @ViewById(R.id.recycler_view)
    RecyclerView recycler_view;

    @ViewById(R.id.icons)
    FloatView iconsLayout;

    @ViewById(R.id.publish_upload_progressBar)
    ProgressBar progressBar;

    /**
     * Read from key_topic_id in initData; -1 means it is missing, and setup stops before any list
     * or request is created.
     */
    private int topicId;
    /**
     * Null until loadTopicDetail succeeds; the follow button gets its listener only after that, so
     * onClick can read this field.
     */
    private TopicDetail topicDetail;
    private DynamicListAction action;
    private CircleDetailsAdapter2 mAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The same list object is given to mAdapter, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<TopicDynamicEntity> mList = new ArrayList<>();

    /**
     * Keeps repeated scroll events from starting overlapping page requests; both callbacks clear
     * it.
     */
    private boolean isNetLoading = false;
    /**
     * Set when a page comes back empty or with fewer than 10 items, which stops the scroll
     * listener from asking for more.
     */
    private boolean isDataInEnd = false;
    /**
     * Paging cursors of /home/getDynamicList, taken from the last page as FavorFragment does.
     */
    private long mNewUpdateData = -1;
    /**
     * Set only from the first page's response and reused for every later page.
     */
    private long mCacheVersion = -1;
    /**
     * Replaced after every successful page, unlike mCacheVersion.
     */
    private int mAdSort = -1;

    /**
     * Created with the field so that onPause and the click handlers can call pauseCurrent;
     * CircleVideoController maps list positions back to row views.
     */
    private VideoScrollListener videoScrollerListener = new VideoScrollListener(new CircleVideoController());

    @AfterViews
    void initData() {
        circle_detail_toolbar.setTitle("");
        setSupportActionBar(circle_detail_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title.setOnClickListener(this);

        topicId = getIntent().getIntExtra("key_topic_id", -1);
        // Without a topic ID the screen stays empty.
        if (topicId == -1) {
            ToastUtil.show(this, R.string.content_failed);
            return;
        }

        // Created before the adapter and the listeners, because the click callbacks below forward
        // to it.
        action = new DynamicListAction(this, this);
        // Registration makes onEventMainThread receive AddDynamicResEntity posts; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        mAdapter = new CircleDetailsAdapter2(this, mList);
        mAdapter.setIClickItem(this);
        linearLayoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.setAdapter(mAdapter);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page loads when the second-to-last row shows while scrolling down.
                if (dy > 0 && !isDataInEnd
                        && linearLayoutManager.findLastVisibleItemPosition() >= linearLayoutManager.getItemCount() - 2) {
                    // For example, with 10 rows loaded, position 8 becoming visible while
                    // scrolling down asks for page two; isNetLoading drops the repeated calls that
                    // follow as scrolling goes on.
                    getDynamicList(false);
                }
            }
        });
        // A second listener, so video playback follows scrolling independently of paging.
        recycler_view.addOnScrollListener(videoScrollerListener);

        iconsLayout.setIconsClickListener(this);
        iconsLayout.setOnClickForNormal();
        iconsLayout.setDragger(false);

        // The header and the first page load in parallel; the list does not wait for the details.
        loadTopicDetail();
        getDynamicList(true);

        // A null extra means an ordinary open, and nothing is published.
        PublishPhotoItem publishPhotoItem = (PublishPhotoItem) getIntent().getSerializableExtra("key_publish_item");
        if (publishPhotoItem != null) {
            publishRecord(publishPhotoItem);
        }
    }

    private void loadTopicDetail() {
        RetrofitFactory.getService(this).showTopicDetails(topicId, new Callback<QueryTopicDetail>() {
            @Override
            public void success(QueryTopicDetail queryTopicDetail, Response response) {
                // Both a "100" retCode and a non-null result are required; otherwise only the
                // message is logged and the header keeps its layout defaults.
                if ("100".equals(queryTopicDetail.getRetCode()) && queryTopicDetail.getResult() != null) {
                    topicDetail = queryTopicDetail.getResult();
                    title.setText(topicDetail.getTitle());
                    // An empty memo leaves the description view as it is.
                    if (!TextUtils.isEmpty(topicDetail.getMemo())) {
                        circle_desc.setText(topicDetail.getMemo());
                    }
                    setJoinIcon();
                    // The follow button works only once the details are known.
                    circle_jion_tv.setOnClickListener(CircleDetailActivity.this);
                } else {
                    L.d(queryTopicDetail.getRetMessage());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("showTopicDetails failed: " + error.getMessage());
            }
        });
    }

    private void setJoinIcon() {
        // Attention status 0 shows the not-followed icon; any other value shows the followed icon.
        circle_jion_tv.setImageResource(topicDetail.getAttentionStatus() == 0
                ? R.mipmap.attation_black : R.mipmap.attationed_black);
    }

    /**
     * Only one request runs at a time. The first page sends -1 for every cursor; fewer than 10
     * items means the end of the list.
     */
    private void getDynamicList(final boolean isFirstPage) {
        if (isNetLoading) {
            return;
        }
        if (!DeviceUtils.CheckNetwork(this)) {
            ToastUtil.show(this, R.string.error_msg);
            return;
        }
        isNetLoading = true;
        // Later pages send the saved cursors. For example, after a first page whose last item has
        // update date T, page two sends T as requestTime.
        long requestTime = isFirstPage ? -1 : mNewUpdateData;
        long cacheVersion = isFirstPage ? -1 : mCacheVersion;
        int adSort = isFirstPage ? -1 : mAdSort;
        RetrofitFactory.getService(this).getDynamicList(topicId, requestTime, cacheVersion, adSort,
                new Callback<TopicDynamicListResponse>() {
                    @Override
                    public void success(TopicDynamicListResponse response, Response retrofitResponse) {
                        // Cleared before the result is checked, so even a rejected response lets
                        // the next scroll try again.
                        isNetLoading = false;
                        if (!"100".equals(response.getRetCode()) || response.getTopicListResult() == null) {
                            return;
                        }
                        TopicListResult topicList = response.getTopicListResult();
                        if (isFirstPage) {
                            // The cache version is taken, and the list cleared, only for the first
                            // page, so reloading page one replaces the rows instead of appending
                            // to them.
                            mCacheVersion = topicList.getCacheVersion();
                            mList.clear();
                        }
                        mAdSort = topicList.getAdSort();
                        List<TopicDynamicEntity> entities = topicList.getDynamic();
                        if (entities == null || entities.isEmpty()) {
                            isDataInEnd = true;
                        } else {
                            // A full page of 10 keeps paging on; a page of 7, for example, marks
                            // the end.
                            isDataInEnd = entities.size() < 10;
                            // The last item's update date becomes the next page's requestTime.
                            mNewUpdateData = entities.get(entities.size() - 1).getUpdateDate();
                            // postProcess fills the entities in place before they are appended.
                            mList.addAll(postProcess(entities));
                        }
                        // Runs for every accepted response, including an empty page, so the end
                        // state is drawn too.
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        isNetLoading = false;
                        L.d("getDynamicList failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Fills what the adapter reads, as FavorFragment does.
     */
    private List<TopicDynamicEntity> postProcess(List<TopicDynamicEntity> entities) {
        for (TopicDynamicEntity entity : entities) {
            // Null entries are skipped here but remain in the returned list.
            if (entity == null) {
                continue;
            }
            // A topic id of 0 is treated as unset and replaced with this circle's id.
            if (entity.getTopicId() == 0) {
                entity.setTopicId(topicId);
            }
            if (entity.getMediaList() != null) {
                // The media list is also stored as a JSON string alongside the objects.
                entity.setMediaListJsonString(JsonUtil.jsonFromObject(entity.getMediaList()));
            }
            // Mixed entities use their summary as caption text; all others use the caption itself.
            String caption = entity.isMixed() ? entity.getSummary() : entity.getCaption();
            // An existing html caption is kept and not built again.
            if (!TextUtils.isEmpty(caption) && entity.getHtmlCaption() == null) {
                entity.setHtmlCaption(StringUtils.emojiCharsequence(caption));
            }
            // The relative time text is recomputed for every entity from its create date.
            entity.setConvert_time(TimeUtils.convert_before2(entity.getCreateDate()));
        }
        // Returns the same list it was given, changed in place.
        return entities;
    }

    /**
     * A post published to this circle goes on top of the list.
     */
    public void onEventMainThread(AddDynamicResEntity e) {
        // Events for other circles are ignored; the getClone() result goes in at index 0 and the
        // list scrolls back to the top.
        if (e.getTopicId() == topicId) {
            mList.add(0, e.dynamicEntity.getClone());
            mAdapter.notifyDataSetChanged();
            recycler_view.smoothScrollToPosition(0);
        }
    }

    /**
     * Types 1 picture, 2 video, 3 text, as on the home page, with its checks: one publish at a
     * time, login, and topic 2 only for gender 0.
     */
    @Override
    public void onClickIcon(int type) {
        if (!canPublish()) {
            return;
        }
        // The dialog is held in a static field of YXQApplication, replacing any earlier one.
        YXQApplication.sPublishDialog = new PublishInputDialog(this, type, progressBar, topicId);
        YXQApplication.sPublishDialog.show();
    }

    /**
     * The recording comes in as the selected video of a video publish, without the recorder entry
     * of the media strip.
     */
    private void publishRecord(PublishPhotoItem publishPhotoItem) {
        if (!canPublish()) {
            return;
        }
        // Type 2 is the video publish; the dialog is shown before the recording is handed to it.
        PublishInputDialog dialog = new PublishInputDialog(this, 2, progressBar, topicId, false);
        YXQApplication.sPublishDialog = dialog;
        dialog.show();
        dialog.getRecordFileFormDataList(publishPhotoItem);
    }

    private boolean canPublish() {
        // The checks run in order, a publish still sending, then login, then the gender rule, and
        // stop at the first that fails with its own message or the login screen.
        if (!YXQApplication.getInstance().canPublish()) {
            ToastUtil.show(this, R.string.publish_is_sending, Toast.LENGTH_SHORT);
            return false;
        }
        if (!UserUtil.isLogin()) {
            GoPageUtil.jumpToLogin(this);
            return false;
        }
        if (topicId == 2 && UserUtil.getGenderCode() != 0) {
            ToastUtil.show(this, R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.circle_detail_toolbarTitle:
                finish();
                break;
            case R.id.circle_jion_tv:
                // Nothing happens unless isLogin() returns true.
                if (isLogin()) {
                    // Status 0 joins at once; leaving asks for confirmation first.
                    if (topicDetail.getAttentionStatus() == 0) {
                        joinCircle();
                    } else {
                        new CustomDialog.Builder(this)
                                .setMessage(R.string.cancel_attentioned)
                                .setPositiveButton(R.string.text_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        quitCircle();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
                break;
        }
    }

    /**
     * On success the circle is also stored as a home tab of the member (type 1, after the
     * existing ones).
     */
    private void joinCircle() {
        RetrofitFactory.getService(this).joinTheTopic(String.valueOf(topicId), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                // The body comes back as a LinkedTreeMap, so retCode and retMessage are looked up
                // by key and not through a model class.
                LinkedTreeMap<String, String> map = (LinkedTreeMap) o;
                if ("100".equals(map.get("retCode"))) {
                    ToastUtil.show(CircleDetailActivity.this, R.string.attention_succ);
                    // The local status and icon change only after the server accepts.
                    topicDetail.setAttentionStatus(1);
                    setJoinIcon();

                    // This member's saved tabs are counted so the new one goes last; with 3 saved
                    // tabs it gets orderId 3, and with none it gets 0.
                    List<ChannelItem> data = ChannelItem.find(ChannelItem.class, "loginMemberId = ?",
                            String.valueOf(UserUtil.getMemberId()));
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setTitle(topicDetail.getTitle());
                    channelItem.setTopicId(topicDetail.getID());
                    channelItem.setType(1);
                    channelItem.setLoginMemberId(UserUtil.getMemberId());
                    channelItem.setOrderId(data == null ? 0 : data.size());
                    channelItem.save();

                    // Posts the plain string "attenioned_circle"; a subscriber must match this
                    // spelling exactly.
                    EventBus.getDefault().post("attenioned_circle");
                } else {
                    ToastUtil.show(CircleDetailActivity.this, map.get("retMessage"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("joinTheTopic failed: " + error.getMessage());
            }
        });
    }

    private void quitCircle() {
        RetrofitFactory.getService(this).quitTheTopic(topicId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                LinkedTreeMap<String, String> map = (LinkedTreeMap) o;
                if ("100".equals(map.get("retCode"))) {
                    topicDetail.setAttentionStatus(0);
                    setJoinIcon();
                    // Every saved tab of this circle for this member is deleted, duplicates
                    // included.
                    List<ChannelItem> items = ChannelItem.find(ChannelItem.class, "topicId = ? and loginMemberId = ?",
                            String.valueOf(topicId), String.valueOf(UserUtil.getMemberId()));
                    for (ChannelItem item : items) {
                        item.delete();
                    }
                    // Spelled "quite_circle"; a subscriber has to match it as written.
                    EventBus.getDefault().post("quite_circle");
                } else {
                    ToastUtil.show(CircleDetailActivity.this, map.get("retMessage"));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                L.d("quitTheTopic failed: " + error.getMessage());
            }
        });
    }

    @Override
    public void onClickVideo(MediaItem mediaItem, int playPosition) {
        // Any playing video is paused before another screen opens; the photo, detail and user
        // handlers do the same.
        videoScrollerListener.pauseCurrent();
        action.startMediaPlayActivity(mediaItem, playPosition);
    }

    @Override
    public void onClickPhoto(int position, int type, List<MediaItem> circleMediaEntities) {
        videoScrollerListener.pauseCurrent();
        action.startDetailImageActivity(position, type, circleMediaEntities);
    }

    @Override
    public void onClickFavorIcon(int position, View view) {
        if (!UserUtil.isLogin()) {
            GoPageUtil.jumpToLogin(this);
            return;
        }
        // Praise needs a login; the entity at the clicked position goes to DynamicListAction.
        action.praise(mList.get(position));
    }

    @Override
    public void onClickDetail(TopicDynamicEntity dynamicEntity) {
        videoScrollerListener.pauseCurrent();
        action.startDetailActivity(dynamicEntity, null);
    }

    /**
     * Posts and promotions open their author's page; other entities open themselves.
     */
    @Override
    public void onClickUser(TopicDynamicEntity dynamicEntity) {
        videoScrollerListener.pauseCurrent();
        if (dynamicEntity.getEntityType() == 1 || dynamicEntity.getEntityType() == 8) {
            action.startUserZoneActivity(dynamicEntity.getMemberId(), dynamicEntity.getID());
        } else {
            action.startDetailActivity(dynamicEntity, null);
        }
    }

    @Override
    public void onRefreshList() {
        // Redraws the whole list whenever DynamicListAction asks for it.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without a topic ID no list was made and nothing plays.
        if (mAdapter != null) {
            videoScrollerListener.pauseCurrent();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Tells VideoScrollListener which row view, if any, holds a playable video at a list position.
     */
    class CircleVideoController extends VideoController {

        @Override
        protected View getRecyleItemInPosition(int position) {
            TopicDynamicEntity item = mAdapter.getItem(position);
            // Returns null when the item is missing, when canPlay() is false, or when the position
            // is not laid out at the moment.
            if (item != null && item.canPlay()) {
                return linearLayoutManager.findViewByPosition(position);
            }
            return null;
        }
    }
}
