/*
 * Shows one post in detail: a header with the author, creation time, caption and follow button,
 * above a list of media items and reviews. After onAttach stores the activity, onActivityCreated
 * loads the post from the local cache when offline or from the network otherwise, and
 * setLoadedData fills the header, turns an HTML caption into media items and sets up the share
 * fields. Reviews are decorated, split under title rows, and paged in as the list nears its end,
 * with ifLoading and lastClusterTimeStamp guarding and positioning each page. Follow, like,
 * report, share and delete go through DetailActionManager, whose callbacks and EventBus events
 * update queryDynamic and the adapter together.
 */
package com.lordenix.android.activities.fragments.detail;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.activities.DetailImageActivity;
import com.lordenix.android.activities.UserHomeActivity_;
import com.lordenix.android.adapters.DynamicDetailListAdapter;
import com.lordenix.android.cache.DoLikeCache;
import com.lordenix.android.models.CircleEntity;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.DoLike;
import com.lordenix.android.models.DynamicDetailAlikeEntity;
import com.lordenix.android.models.EventBusAction;
import com.lordenix.android.models.GetFloorListReturn;
import com.lordenix.android.models.Liu;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.QueryDynamic;
import com.lordenix.android.models.QueryDynamicReturn;
import com.lordenix.android.models.QueryReviews;
import com.lordenix.android.models.Review;
import com.lordenix.android.models.UserAction;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UIUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ShareDialog;
import com.lordenix.android.widgets.WrapContentLinearLayoutManager;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.lordenix.android.widgets.smoothemotionkeyboard.emotion.EmotionManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment
public class DetailMainFragment2 extends Fragment implements View.OnClickListener, DynamicDetailListAdapter.ReviewItemClickListener, ShareDialog.OnShareDialogItemClickListener, DetailActionManager.DetailActionCallbackListener {

    /**
     * Intent extra keys read in onCreateView; either id is -1 when the extra is absent.
     */
    public static final String KEY_DYNAMIC_ID = "dynamic_id";
    public static final String KEY_TOPIC_ID = "topic_id";
    private SimpleDraweeView detail_main_userIconIv;
    private TextView detail_main_userNameTv;
    private TextView detail_main_creatTimeTv;
    private ImageView detail_main_attentionBtn;

    /**
     * Follow states as returned by QueryDynamic.getAttentionStatus; setAttentionBtnStatus picks
     * the button image from them, and getAttentionStatusFromCallback flips between the pairs
     * TO/HASBEEN and FROM/EACHOTHER.
     */
    public final int STATUS_ATTENTION_TO = 0;
    public final int STATUS_ATTENTION_HASBEEN = 1;
    public final int STATUS_ATTENTION_FROM = 2;
    public final int STATUS_ATTENTION_EACHOTHER = 3;

    public final int STATUS_ALIKE_TO = 0;
    public final int STATUS_ALIKE_HASBEEN = 1;


    public final int TYPE_SHARE_QQ_FRIEND = 0;
    public final int TYPE_SHARE_WX_FRIEND = 1;
    public final int TYPE_SHARE_WX_FRIENDGROUP = 2;
    public final int TYPE_SHARE_QQ_ZONE = 3;
    public final int TYPE_SHARE_WEIBO = 4;
    public final int TYPE_SHARE_ACTION = 5;
    /**
     * Passed to DetailActionManager.shareGo with every share; setDynamicType sets it from the
     * post's dynamic type, so it holds 0 until a post with a media list is loaded.
     */
    public int platformType = 0;
    /**
     * Dialog type codes sent back through onShareDialogItemClick: the share dialog uses 0, a
     * review's long-press dialog uses TYPE_REPORT_ITEM (1), and the report reason dialog uses 3.
     */
    public final int TYPE_COPY_ITEM = 0;
    public final int TYPE_REPORT_ITEM = 1;
    /**
     * Review last long-pressed; the copy and report actions of the type 1 dialog read its content
     * and id.
     */
    private Review review;
    private String shareImageUrl;
    private String shareThumb;
    private String shareContent;
    private String shareDynamicUrl;
    private String shareFrom;
    private String memberId;
    /**
     * Filled by getApplicationData just before a report is sent.
     */
    private String version;
    private int dynamicId;

    protected WrapContentLinearLayoutManager mLayoutManager;

    /**
     * Buffer of media items built from the caption (or from the media list) and handed to the
     * adapter; dealElement appends to it while the caption HTML is walked.
     */
    private ArrayList<MediaItem> arrayList = new ArrayList<MediaItem>();
    private MediaItem mediaItem;
    private String mediaUrl;
    private int topicId;
    private TextView detail_main_contentTv;

    /**
     * Built when the fragment is constructed, so footer runnables posted here run on the thread
     * whose looper it was bound to, even when the caller is a background method such as
     * loadAllReviews.
     */
    Handler handler = new Handler();
    private int firstVisiblePosition = 0;
    private int firstCompleteVisiblePosition = 0;
    /**
     * True while the last page held at least ten reviews or the last paged request returned data;
     * onPullUpStarted and doHideFooterView choose between paging and the end footer from it.
     */
    private boolean isHaveMoreComment = false;
    /**
     * Set while a finger is down on the list so doHideFooterView leaves the footer alone mid-drag.
     */
    protected boolean isInTouch = false;
    /**
     * Date of the most recent top reply seen by setDatasForAdapter; loadAllReviews sends it as the
     * paging cursor for the next review page.
     */
    long lastClusterTimeStamp;
    /**
     * Shared model of the shown post; the adapter, share fields, follow button and EventBus
     * messages are all derived from it and kept in step with it.
     */
    private QueryDynamic queryDynamic;
    private View footView;
    private View headerView;
    private ImageView pull_up_anim;
    private TextView footTv;
    /**
     * Text of the first text-only div in a mixed caption, used as the share text.
     */
    private String htmlMainContent;
    /**
     * Flag set to 1 once htmlMainContent is taken; it is never reset, so later caption parses keep
     * the first text.
     */
    int x = 0;
    private Activity activity;
    private View rootView;
    private ReplyItemClick replyItemClick;
    private ObservableRecyclerView recyclerView;
    private DynamicDetailListAdapter mAdapter;
    private Dialog dialog;
    private DetailActionManager detailActionManager;
    /**
     * True when the loaded post has no review list; footer end views are suppressed while it
     * holds.
     */
    private boolean noReviews = false;
    /**
     * Paging guard read and written from the main thread and from background methods, hence
     * volatile; startLoading tests and sets it atomically.
     */
    private volatile boolean ifLoading = false;


    /**
     * Receives review tap and new-review events forwarded by replyToItemClick and
     * addReviewCallBack; with none set those events are dropped.
     */
    public void setReplyItemClick(ReplyItemClick replyItemClick) {
        this.replyItemClick = replyItemClick;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onAttach has already stored activity, which is why it can be read here for the intent
        // extras.
        rootView = inflater.inflate(R.layout.fragment_detail_main2, null);
        dynamicId = activity.getIntent().getIntExtra(KEY_DYNAMIC_ID, -1);
        topicId = activity.getIntent().getIntExtra(KEY_TOPIC_ID, -1);
        // Without a post id the recycler view is never looked up; only the progress dialog is
        // closed.
        if (dynamicId == -1) {
            dismissDialog();
        } else {
            getMyViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before any load so DoLike and DoAttention events reach onEvent and
        // onEventMainThread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // initViews creates mAdapter and the layout manager, and initHeader creates the header
        // views; both must exist before either load path calls setLoadedData.
        initViews();
        initHeader();
        // Offline starts a read of the cached row; online fetches fresh data, which also rewrites
        // the cache.
        if (!DeviceUtils.CheckNetwork(activity)) {
            getCachedFromDB();
        } else {
            loadData();
        }

    }


    /****************************
     * 网络相关
     ********************************/

    private void loadData() {

        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
        } else {
            // Set directly instead of through startLoading so a pull-up page cannot start while
            // the first load is in flight; both callbacks clear it.
            ifLoading = true;
            RetrofitFactory.getService(activity).showDynamicDetails(dynamicId, new Callback<QueryDynamicReturn>() {
                @Override
                public void success(QueryDynamicReturn dynamicReturn, Response response) {
                    // Any other return code shows the server message in place of the caption and
                    // closes the dialog.
                    if ("100".equals(dynamicReturn.getRetCode())) {
                        final QueryDynamic queryDynamic = dynamicReturn.getResult();
                        // Header and media items are filled first, then the review section is
                        // rebuilt below them.
                        setLoadedData(queryDynamic);
                        // Hot reviews are decorated only when present; a null list passes through
                        // to createNewReviewList, which then adds no hot section.
                        List<Review> hotReviews = queryDynamic.getHotReviewList();
                        if (hotReviews != null) {
                            hotReviews = setDatasForAdapter(hotReviews);
                        }
                        // A null review list means the post has no reviews, so the adapter is
                        // cleared and told to show its empty state.
                        List<Review> allReviews = queryDynamic.getReviewList();
                        if (allReviews != null) {
                            noReviews = false;
                            mAdapter.setNoReviews(false);
                            allReviews = setDatasForAdapter(allReviews);
                            //生成一份具有精彩评论标题的正确顺序的新List
                            List<Review> reviewList = createNewReviewList(hotReviews, allReviews);
                            mAdapter.clearReviews();
                            mAdapter.setDatas(reviewList);

                            // A full first page of ten or more reviews is taken to mean more may
                            // follow, so the loading footer is shown; fewer shows the end footer
                            // at once, without the scroll-away.
                            if (mAdapter.getReviewSize() >= 10) {
                                isHaveMoreComment = true;
                                addFooterLoading();
                            } else {
                                isHaveMoreComment = false;
                                addFooterEnd(false);
                            }
                        } else {
                            mAdapter.clearReviews();
                            isHaveMoreComment = false;
                            noReviews = true;
                            mAdapter.setNoReviews(true);
                            mAdapter.notifyDataSetChanged();
                        }
                        // discardOld true replaces any cached row for this post with the fresh
                        // result.
                        saveListToDB(queryDynamic, true);
                    } else {
                        detail_main_contentTv.setText(dynamicReturn.getRetMessage());
                        dismissDialog();
                    }
                    ifLoading = false;
                }

                @Override
                public void failure(RetrofitError error) {
                    // Cleared before logging so a failed first load does not block later pull-up
                    // paging.
                    ifLoading = false;
                    if (error.getMessage() != null) {
                        L.d(error.getMessage());
                    }
                    dismissDialog();
                }
            });
        }

    }


    /**
     * AndroidAnnotations runs this on a background thread; setLoadedData then switches to the UI
     * thread through its own annotation.
     */
    @Background
    protected void getCachedFromDB() {
        // Only the first matching row is used; an empty result leaves the screen blank apart from
        // the header.
        List<QueryDynamic> cachedList = QueryDynamic.find(QueryDynamic.class, "dynamicId = ?", String.valueOf(dynamicId));
        if (cachedList != null && !cachedList.isEmpty()) {
            QueryDynamic dynamic = cachedList.get(0);

            // The media list is stored as a JSON string column, so it is rebuilt into objects
            // before use.
            List<MediaItem> mediaItems = JsonUtil.readJsonArray(dynamic.getMediaListJsonString(), MediaItem.class);
            dynamic.setMediaList(mediaItems);

            setLoadedData(dynamic);
        }
    }

    /**
     * Runs on a background thread; the media list is serialized into its string column because
     * only that form is stored.
     */
    @Background
    protected void saveListToDB(QueryDynamic queryDynamic, boolean discardOld) {
        if (queryDynamic != null) {
            // Deleting first keeps one cached row per post id when written through this path.
            if (discardOld) {
                QueryDynamic.deleteAll(QueryDynamic.class, "dynamicId = ?", String.valueOf(queryDynamic.getDynamicId()));
            }
            queryDynamic.setMediaListJsonString(JsonUtil.jsonFromObject(queryDynamic.getMediaList()));
            QueryDynamic.saveInTx(queryDynamic);
        }
    }

    /**
     * Decorates each review in place and returns the same list: newlines become spaces, emoji are
     * rendered into a CharSequence, and positive dates get a relative-time label. A non-top reply
     * shows a "more replies" link when it has a floor above 1 and the next review starts a new
     * cluster, or when it is the last review. For example, clusters [7,7,9] with floors [1,2,1]:
     * item 1 (floor 2, next cluster 9) gets true, item 0 false because its neighbour shares
     * cluster 7, and item 2 false as the last one with floor 1. Top replies instead update
     * lastClusterTimeStamp, so the last top reply in the list wins.
     */
    private List<Review> setDatasForAdapter(List<Review> reviews) {
        for (int x = 0; x < reviews.size(); x++) {
            Review review = reviews.get(x);
            String content = review.getContent();
            // A review with null content throws here; content must be present.
            content = content.replaceAll("\\n", " ");
            CharSequence charSequence = StringUtils.emojiCharsequence(content);
            review.setTransEmotion(charSequence);
            if (review.getReviewDate() > 0) {
                review.setDateContent(TimeUtils.convert_before2(review.getReviewDate()));
            }
            if (!review.isTopReply()) {
                if (x < reviews.size() - 1) {
                    boolean sameCluster = review.getCluster() == reviews.get(x + 1).getCluster() ? true : false;
                    boolean showMore = (!sameCluster && review.getFloor() > 1) ? true : false;
                    review.setHasMoreReply(showMore);
                } else {
                    review.setHasMoreReply(review.getFloor() > 1);
                }
            } else {
                lastClusterTimeStamp = review.getReviewDate();
            }
        }
        return reviews;
    }

    /**
     * Builds the adapter's list: a title row, the hot reviews, another title row, then all
     * reviews, skipping a section whose list is null or empty.
     */
    private List<Review> createNewReviewList(List<Review> hotReviews, List<Review> allReviews) {
        List<Review> newReviewList = new ArrayList<>();
        if (hotReviews != null && hotReviews.size() > 0) {
            Review titleReview = new Review();
            titleReview.setReviewTitle("热门评论");
            newReviewList.add(titleReview);
            newReviewList.addAll(hotReviews);
            // The hot section size counts its title row, so 3 hot reviews store 4;
            // getMoreCommentClick relies on this count to map adapter rows back to the all-reviews
            // list.
            mAdapter.setHotReviewsSize(newReviewList.size());
        }
        if (allReviews != null && allReviews.size() > 0) {
            Review titleReview = new Review();
            titleReview.setReviewTitle("全部评论");
            newReviewList.add(titleReview);
            newReviewList.addAll(allReviews);
        }
        return newReviewList;
    }


    @UiThread
    public void setLoadedData(QueryDynamic queryDynamic) {
        // Kept before anything else so later clicks and callbacks see the new post even if a step
        // below fails.
        this.queryDynamic = queryDynamic;
        //如果dynami的memberId和自己的id相同，走过来的话，隐藏关注按钮
        if (queryDynamic.getMemberId() == UserUtil.getMemberId()) {
            detail_main_attentionBtn.setVisibility(View.INVISIBLE);
        } else {
            detail_main_attentionBtn.setVisibility(View.VISIBLE);
        }

        DynamicDetailAlikeEntity alikeEntity = new DynamicDetailAlikeEntity();
        // Only the first topic feeds the circle name and topic id; it is written into both the
        // argument and the field, which point to the same object.
        if (queryDynamic.getTopicList() != null && !queryDynamic.getTopicList().isEmpty()) {
            CircleEntity circleEntity = queryDynamic.getTopicList().get(0);
            if (circleEntity != null) {
                alikeEntity.setCircleName(StringUtils.noNull(circleEntity.getTitle()));
                alikeEntity.setTopicId(circleEntity.getTopicId());
                queryDynamic.setTopicId(circleEntity.getTopicId());
                this.queryDynamic.setTopicId(circleEntity.getTopicId());
            }
        }
        // The stats row entity is rebuilt on each call and replaces the adapter's previous one.
        alikeEntity.setAccessCount("" + StringUtils.formatPraiseCount(queryDynamic.getAccessCount()));
        alikeEntity.setLaudStatus(queryDynamic.getLaudStatus());
        alikeEntity.setGoodNum(queryDynamic.getGoodNum());
        alikeEntity.setReviewNum(queryDynamic.getReviewNum());
        alikeEntity.setDynamicId(dynamicId);
        alikeEntity.setLaudList(queryDynamic.getLaudList());
        mAdapter.setAlikeEntity(alikeEntity);
        mAdapter.notifyDataSetChanged();

        //如果dynami的memberId和自己的id相同，走过来的话，隐藏关注按钮
        if (queryDynamic.getMemberId() == UserUtil.getMemberId()) {
            detail_main_attentionBtn.setVisibility(View.INVISIBLE);
        } else {
            detail_main_attentionBtn.setVisibility(View.VISIBLE);
        }

        //设置关注按钮状态
        setAttentionBtnStatus(queryDynamic);
        String urlString = queryDynamic.getHeaderUrl();
        // The avatar gets a placeholder and a corner radius of 100 on every call; the image itself
        // loads only when a header URL exists, sized for a 34dp square.
        Drawable placeholderDrawable = (activity.getResources()).getDrawable(R.mipmap.default_avatar);
        GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder
                (activity.getResources()).setFadeDuration(200)
                .setPlaceholderImage(placeholderDrawable)
                .setRoundingParams(RoundingParams.fromCornersRadius(100))
                .build();
        detail_main_userIconIv.setHierarchy(genericDraweeHierarchy);
        String headerUrl = null;
        if (urlString != null) {
            headerUrl = StringUtils.getFormattedPicUrl(urlString, DisplayUtils.dip2px(activity, 34), DisplayUtils.dip2px(activity, 34));
            detail_main_userIconIv.setImageURI(Uri.parse(headerUrl));
        }

        detail_main_userNameTv.setText(queryDynamic.getMemberName());
        detail_main_creatTimeTv.setText(TimeUtils.convert_before2(queryDynamic.getCreateDate()));
        String caption = queryDynamic.getCaption();
        // Mixed posts carry HTML in the caption: the plain caption view is hidden and the HTML is
        // parsed into media items, clearing both the buffer and the adapter's media first so a
        // reload does not duplicate them.
        if (queryDynamic.isMixed()) {
            if (!TextUtils.isEmpty(caption)) {
                detail_main_contentTv.setVisibility(View.GONE);
                arrayList.clear();
                mAdapter.clearData();
                Document doc = Jsoup.parse(caption);
                Element body = doc.body();
                dealData(body);
                // An empty parse adds nothing, leaving only the header and reviews.
                if (arrayList.size() > 0) {
                    mAdapter.addDatas(arrayList);
                }
            }

        } else {

            //处理表情
            if (TextUtils.isEmpty(caption)) {
                detail_main_contentTv.setVisibility(View.GONE);
            } else {
                // Plain captions go through the emotion parser over their full length so emotion
                // codes render as images.
                SpannableStringBuilder ssb = new SpannableStringBuilder(caption);
                CharSequence charSequence = EmotionManager.parseCharSequence(ssb, 0, caption.length());
                detail_main_contentTv.setText(charSequence);
            }
        }

        // Run last because for mixed posts the share text depends on htmlMainContent, which the
        // parse above sets.
        setDynamicType(queryDynamic);
        dismissDialog();

    }

    private void setDynamicType(QueryDynamic queryDynamic) {
        int dynamicType = queryDynamic.getDynamicType();
        List<MediaItem> mediaLists = queryDynamic.getMediaList();
        if (queryDynamic.isMixed()) {
            // Share text is the first text div for mixed posts and the raw caption otherwise.
            shareContent = htmlMainContent;
        } else {
            shareContent = queryDynamic.getCaption();
        }
        // The share link is a fixed share page address with the post id appended.
        shareDynamicUrl = "http://www.app.example/share.html?id=" + dynamicId;

        // A null media list leaves the share image, thumbnail and platformType unchanged.
        if (mediaLists != null) {
            // The codes 1, 4 and 1025 share the image branch, 2 falls into the 1026/1027 branch,
            // and 1024 and 3 only set platformType; other codes change nothing here.
            switch (dynamicType) {
                case 1:
                case 4:
                case 1025:
                    // The first media item's URL becomes the share image; for non-mixed posts
                    // every media item is added to the list.
                    if (mediaLists.size() > 0 && mediaLists.get(0) != null) {
                        shareImageUrl = StringUtils.getPicHttpUrl(mediaLists.get(0).getUrl());
                    }
                    if (!queryDynamic.isMixed()) {
                        arrayList.addAll(mediaLists);
                        mAdapter.addDatas(arrayList);
                    }
                    platformType = TYPE_SHARE_WX_FRIEND;
                    break;
                // Case 2 has no break, so after adding its item it also runs the 1026/1027 branch
                // and ends with platformType 3.
                case 2:
                    if (!queryDynamic.isMixed()) {
                        MediaItem data = new MediaItem();
                        data.setType(2);
                        data.setWidth(UIUtils.getWidth());
                        // The item is stretched to screen width with its aspect kept: a 640x360
                        // source on a 1080px screen gives 1080*360/640 = 607.
                        int height = mediaLists.get(0).getHeight();
                        data.setHeight(UIUtils.getWidth() * height / mediaLists.get(0).getWidth());

                        mediaItem = mediaLists.get(0);
                        data.setUrl(mediaItem.getUrl());
                        arrayList.add(data);
                        mAdapter.addDatas(arrayList);
                    }
                case 1026:
                case 1027:
                    if (mediaLists.size() > 0 && mediaLists.get(0) != null) {
                        mediaItem = mediaLists.get(0);
                        mediaUrl = mediaItem.getUrl();
                        shareImageUrl = StringUtils.getPicHttpUrl(mediaUrl);
                        shareThumb = mediaItem.getVideoFrame();
                    }

                    // Also read by the share flow in onShareDialogItemClick through shareGo.
                    platformType = 3;
                    break;
                case 1024:
                    platformType = TYPE_SHARE_QQ_FRIEND;
                    break;
                case 3:
                    platformType = TYPE_SHARE_QQ_FRIEND;
                    break;

            }
        }
    }


    /**
     * 设置关注按钮状态
     */
    private void setAttentionBtnStatus(QueryDynamic queryDynamic) {
        int anttentionStatus = queryDynamic.getAttentionStatus();

        // Unknown status values fall to default, which matches the "not following" look and keeps
        // the button clickable.
        switch (anttentionStatus) {
            case STATUS_ATTENTION_TO:
                detail_main_attentionBtn.setImageResource(R.mipmap.guanzhu_go);
                detail_main_attentionBtn.setClickable(true);
                break;
            case STATUS_ATTENTION_HASBEEN:
                // Clickability is cleared on the followed states, but onClick still has unfollow
                // branches for them, reachable if a listener is clicked programmatically.
                detail_main_attentionBtn.setImageResource(R.mipmap.yiguanzhu_ed);
                detail_main_attentionBtn.setClickable(false);
                break;
            case STATUS_ATTENTION_FROM:
                detail_main_attentionBtn.setImageResource(R.mipmap.guanzhu_go);
                detail_main_attentionBtn.setClickable(true);
                break;
            case STATUS_ATTENTION_EACHOTHER:
                detail_main_attentionBtn.setImageResource(R.mipmap.xianghuguanzhu);
                detail_main_attentionBtn.setClickable(false);
                break;
            default:
                detail_main_attentionBtn.setImageResource(R.mipmap.guanzhu_go);
                detail_main_attentionBtn.setClickable(true);
                break;

        }

    }

    private void initHeader() {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added to the recycler as a header, so it scrolls with the
        // list.
        headerView = mInflater.inflate(R.layout.layout_dynamicdetail_list_header, null);
        detail_main_contentTv = (TextView) headerView.findViewById(R.id.detail_main_contentTv);
        detail_main_userIconIv = (SimpleDraweeView) headerView.findViewById(R.id.detail_main_userIconIv);
        detail_main_userNameTv = (TextView) headerView.findViewById(R.id.detail_main_userNameTv);
        detail_main_creatTimeTv = (TextView) headerView.findViewById(R.id.detail_main_creatTimeTv);
        detail_main_attentionBtn = (ImageView) headerView.findViewById(R.id.detail_main_attentionBtn);

        // Avatar, name and follow button share onClick, which switches on the view id.
        detail_main_attentionBtn.setOnClickListener(this);
        detail_main_userIconIv.setOnClickListener(this);
        detail_main_userNameTv.setOnClickListener(this);
        recyclerView.addHeaderView(headerView);
    }

    private void dealData(Element body) {
        // getAllElements returns the body and every descendant in document order, so nested tags
        // are visited too; each element gets a fresh item that dealElement keeps only when it
        // matches a handled tag.
        Elements eles = body.getAllElements();
        for (Element ele : eles) {
            if (ele != null) {
                MediaItem data = new MediaItem();
                dealElement(data, ele);
            }
        }

    }

    private void dealElement(MediaItem data, Element item) {
        // Video, img and text-only div tags become items; all other tags are ignored.
        if (item.tagName().equals("video")) {
            //视频处理
            data.setType(2);
            data.setWidth(UIUtils.getWidth());
            String width = item.attr("data-width");
            String height = item.attr("data-height");
            // The data-width/data-height pair is preferred; the plain width/height pair is used
            // only when data-width is empty.
            if (TextUtils.isEmpty(width)) {
                width = item.attr("width");
                height = item.attr("height");
            }

            // Missing sizes fall back to a height of 300 at full screen width.
            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                data.setHeight(scaledHeight(width, height));
            } else {
                data.setHeight(300);
            }

            // Video URL comes from the tag's src, or failing that from the first nested source
            // tag's src; with neither, the item has no URL.
            String url = item.attr("src");
            if (StringUtils.isEmpty(url)) {
                Elements source = item.getElementsByTag("source");
                if (source.size() > 0) {
                    Iterator<Element> iterator = source.iterator();
                    if (iterator.hasNext()) {
                        data.setUrl(iterator.next().attr("src"));
                    }
                }
            } else {
                data.setUrl(url);
            }
            arrayList.add(data);

        } else if (item.tagName().equals("img")) {
            //图片处理
            String url = item.attr("data-echo");
            if (TextUtils.isEmpty(url)) {
                url = item.attr("src");
            }
            data.setUrl(url);
            // Any URL containing ".gif" is typed 4, others 1; an empty URL leaves the type unset
            // but the item is still added.
            if (!StringUtils.isEmpty(url)) {
                if (url.contains(".gif")) {
                    data.setType(4);
                } else {
                    data.setType(1);
                }
            }
            data.setWidth(UIUtils.getWidth());
            String width = item.attr("data-width");
            String height = item.attr("data-height");
            if (TextUtils.isEmpty(width)) {
                width = item.attr("width");
                height = item.attr("height");
            }

            if (!TextUtils.isEmpty(width) && !TextUtils.isEmpty(height)) {
                data.setHeight(scaledHeight(width, height));
            } else {
                data.setHeight(300);
            }

            arrayList.add(data);
        } else if (item.tagName().equals("div")) {
            // A div holding any image or video is skipped because its media children are visited
            // on their own by dealData.
            Elements imgEles = item.getElementsByTag("img");
            Elements videoEles = item.getElementsByTag("video");
            if (imgEles.size() <= 0) {
                if (videoEles.size() <= 0) {
                    // Text divs nested inside another text-only div are skipped, since the outer
                    // div's text already contains theirs.
                    if (!StringUtils.isEmpty(item.text()) && !insideTextDiv(item)) {
                        if (x == 0) {
                            htmlMainContent = item.text();
                            x = 1;
                        }
                        data.setType(3);
                        // Link targets and texts are kept in two parallel lists, same index for
                        // the same anchor.
                        ArrayList<String> urls = new ArrayList<>();
                        ArrayList<String> titles = new ArrayList<>();
                        Elements eles = item.select("a[href]");
                        if (eles.size() > 0) {
                            for (Element ele : eles) {
                                urls.add(ele.attr("href"));
                                titles.add(ele.text());
                            }
                        }
                        data.setUrls(urls);
                        data.setUrlTitles(titles);
                        // Anchor tags are renamed so the stored HTML carries the links under
                        // another tag name, with the hrefs held separately in the lists above.
                        String str = item.outerHtml();
                        str = str.replace("<a", "<hhh");
                        str = str.replace("</a>", "</hhh>");
                        data.setContent(str);
                        arrayList.add(data);
                    }
                }
            }
        }
    }


    /**
     * Scales the source height to full screen width: width "600", height "400" on a 1080px screen
     * gives 400*1080/600 = 720. A zero or negative width, or any non-integer value, returns 300.
     */
    private int scaledHeight(String width, String height) {
        try {
            int w = Integer.parseInt(width);
            if (w > 0) {
                return Integer.parseInt(height) * UIUtils.getWidth() / w;
            }
        } catch (NumberFormatException e) {
            // Sizes that are not plain integers use the default height.
        }
        return 300;
    }

    // True when an enclosing div already becomes a text item holding this div's text.
    private boolean insideTextDiv(Element item) {
        // Any ancestor div without img or video makes this div redundant; a div inside an
        // image-holding div is still kept.
        for (Element parent : item.parents()) {
            if (parent.tagName().equals("div") && parent.getElementsByTag("img").size() <= 0 && parent.getElementsByTag("video").size() <= 0) {
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        // The action manager reports results back through this fragment's callback methods.
        detailActionManager = new DetailActionManager(activity);
        detailActionManager.setDetailActionCallbackListener(this);
        mAdapter = new DynamicDetailListAdapter(activity);
        mAdapter.setReviewItemClickListener(this);
        // The item animator and a wrap-content linear layout manager are set right after the
        // adapter so the list can show the header and reviews.
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new WrapContentLinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        //上拉加载更多以及上下滑动事件处理
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // First-visible positions are recorded on every scroll; only the last-visible
                // check below drives paging.
                firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
                firstCompleteVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                int totalItemCount = mLayoutManager.getItemCount();
                // 判断是否滚动到底部，并且是向下滚动
                boolean isBottom = lastVisibleItem >= totalItemCount - 2 && dy > 0;
                if (isBottom) {
                    onPullUpStarted();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recy, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Footer tidying waits until scrolling stops so it does not fight an active fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    doHideFooterView();
                }
            }
        });
        // Only touch down and up are used here, to track isInTouch for doHideFooterView.
        recyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
                L.e("onDownMotionEvent");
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
        // Acts only when the last row is showing, no finger is down and the list is at its end.
        if (recyclerView.getLastVisiblePosition() == mAdapter.getItemCount() - 1 && !isInTouch && isBottom()) {
            // No more reviews shows the end footer with its scroll-away; more available but
            // offline tucks the loading footer back out of view.
            if (!isHaveMoreComment) {
                if (!noReviews) {
                    addFooterEnd();
                }
            } else if (!DeviceUtils.CheckNetwork(activity)) {
                smoothHideFooterEnd();
            }
        }
    }

    protected boolean isBottom() {
        // True only when the very last layout position is visible, stricter than the two-row
        // margin used while scrolling.
        int last = mLayoutManager.findLastVisibleItemPosition();
        int count = mLayoutManager.getItemCount();
        L.d("scroll", " last:" + last + "  count:" + count);
        return last == (count - 1);
    }


    protected void onPullUpStarted() {
        // Paging is skipped entirely while fewer than ten reviews are in the adapter.
        if (mAdapter.getReviewSize() >= 10) {
            if (isHaveMoreComment) {
                loadAllReviews();
            } else {
                if (!noReviews) {
                    addFooterEnd(false);
                    doHideFooterView();
                }
            }
        }

    }

    /**
     * AndroidAnnotations runs this on a background thread, so UI changes inside go through
     * addFooterLoading's handler post or setAllReviewsData's UI-thread dispatch.
     */
    @Background
    protected void loadAllReviews() {
        if (!DeviceUtils.CheckNetwork(activity)) {
            ToastUtil.show(activity, R.string.error_msg);
        } else {
            // startLoading fails when a load is already running, so overlapping scroll events send
            // one request.
            if (startLoading()) {
                if (!noReviews) {
                    addFooterLoading();
                }
                // Paging cursor: the current time when there are no cached reviews, otherwise the
                // date of the last top reply seen. For example, a first page whose last top reply
                // is dated T sends T.
                List<Review> reviews = queryDynamic.getReviewList();
                long timeStimp = 0;
                if (reviews != null) {
                    int size = queryDynamic.getReviewList().size();
                    if (size == 0) {
                        timeStimp = System.currentTimeMillis();
                    } else {
                        timeStimp = lastClusterTimeStamp;
                    }
                } else {
                    timeStimp = System.currentTimeMillis();
                }
                RetrofitFactory.getService(activity).queryReviewByDynamic(dynamicId, timeStimp, new Callback<QueryReviews>() {
                    @Override
                    public void success(QueryReviews queryReviews, Response response) {
                        if ("100".equals(queryReviews.getRetCode())) {
                            List<Review> result = queryReviews.getResult();
                            // A non-null page keeps isHaveMoreComment true, even if the page is
                            // empty.
                            if (result != null) {
                                noReviews = false;
                                mAdapter.setNoReviews(false);
                                isHaveMoreComment = true;
                                addFooterLoading();
                                result = setDatasForAdapter(result);
                                setAllReviewsData(result);
                            } else {
                                isHaveMoreComment = false;
                                if (!noReviews) {
                                    addFooterEnd(false);
                                    doHideFooterView();
                                }
                            }
                        }
                        // Cleared on every success, including other return codes, so paging can
                        // resume.
                        ifLoading = false;
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ifLoading = false;
                        if (error != null && error.getMessage() != null) {
                            L.d(error.getMessage());
                        }
                    }
                });
            }

        }
    }


    /**
     * Synchronized so the check and the set happen as one step across threads; returns true only
     * for the caller that took the flag.
     */
    private synchronized boolean startLoading() {
        if (ifLoading) {
            return false;
        }
        ifLoading = true;
        return true;
    }

    @UiThread
    protected void setAllReviewsData(List<Review> result) {
        // The page is also appended to the post's own review list so later cursor and insert-index
        // logic see it.
        if (queryDynamic.getReviewList() == null) {
            queryDynamic.setReviewList(result);
        } else {
            queryDynamic.getReviewList().addAll(result);
        }
        mAdapter.setDatas(result);
    }


    /**************************
     * onCreate相关
     ******************************************/

    private void getMyViews(View rootView) {
        recyclerView = (ObservableRecyclerView) rootView.findViewById(R.id.recyclerView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use in onCreateView and later; display metrics are set up here so
        // UIUtils.getWidth has a value before any item height is computed.
        this.activity = activity;
        UIUtils.initDisplayMetrics(activity, activity.getWindowManager(), false);
    }

    private void dialogShow() {
        // The dialog field is passed in and the returned dialog replaces it.
        dialog = ToolUtils.showProgressDialog(activity, dialog);
    }

    public void dismissDialog() {
        if (dialog != null) {
            ToolUtils.dismissProgressDialog(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Avatar and name open the author's home page; the follow button is handled below it.
        switch (v.getId()) {
            case R.id.detail_main_userIconIv:
            case R.id.detail_main_userNameTv:
                L.d("detail_main_userNameTv");
                if (queryDynamic != null) {
                    Intent it = new Intent();
                    it.putExtra("queryMemberId", queryDynamic.getMemberId());
                    GoPageUtil.jumpToActivity(activity, UserHomeActivity_.class, it);
                    MobclickAgent.onEvent(getActivity(), "tzxq-zz");

                }
                break;
            case R.id.detail_main_attentionBtn:

                if (isLogin()) {
                    // Mutual and followed states unfollow; not-following states follow. The button
                    // updates when doAttentionCallback or cancelAttentionCallback fires, not here.
                    switch (queryDynamic.getAttentionStatus()) {
                        case STATUS_ATTENTION_EACHOTHER:
                            detailActionManager.cancelAttention(queryDynamic.getMemberId());
                            break;
                        case STATUS_ATTENTION_FROM:
                        case STATUS_ATTENTION_TO:
                            detailActionManager.doAttention(queryDynamic);
                            MobclickAgent.onEvent(getActivity(), "tzxq-gz");
                            break;
                        case STATUS_ATTENTION_HASBEEN:
                            detailActionManager.cancelAttention(queryDynamic.getMemberId());
                            break;
                    }
                }
                break;

        }
    }

    //***********************pullUp相关************************************
    protected void appendFooterLoadingView() {
        // The footer is created only once; later calls reuse it and just make it visible.
        if (recyclerView.getFooterViewsCount() == 0) {
            initFootView();
        }
        if (footView != null) {
            footView.setVisibility(View.VISIBLE);
        }
        // The loading animation and text are applied only when initFootView found the views.
        if (pull_up_anim != null) {
            startPullUpAnimation(pull_up_anim);
        }
        if (footView != null && footTv != null) {
            footTv.setText(R.string.load_inloading);
        }
    }


    /**
     * Without an activity no footer is built, and the callers' null checks skip the rest.
     */
    private void initFootView() {
        if (activity != null) {
            LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
            footView = mInflater.inflate(R.layout.pull_up_layout, null);
            pull_up_anim = (ImageView) footView.findViewById(R.id.pull_up_anim);
            footTv = (TextView) footView.findViewById(R.id.more_data_desc);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footView.setLayoutParams(lp);
            recyclerView.addFooterView(footView);
        }

    }

    protected void appendFooterEndView(boolean ifAni) {
        // A list of one item or less never shows the end footer.
        if (mAdapter.getItemCount() > 1) {
            View view = recyclerView.getLayoutManager().findViewByPosition(0);
            // The end footer appears only when the first row is off screen or scrolled above the
            // top; otherwise the content fits and the footer is left out.
            if (view == null || view.getTop() < 0) {
                if (recyclerView.getFooterViewsCount() == 0) {
                    initFootView();
                }
                if (footView != null) {
                    footView.setVisibility(View.VISIBLE);
                }
                if (pull_up_anim != null) {
                    stopPullUpAnimation(pull_up_anim);
                }
                if (footTv != null) {
                    footTv.setText(R.string.no_more_comment_in_list);
                }

                // With animation, after 500 ms the list scrolls up by the footer height so the "no
                // more" text slides back out of view.
                if (ifAni) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (footView != null && footView.getHeight() > 0) {
                                recyclerView.smoothScrollBy(0, -footView.getHeight());
                            }
                        }
                    }, 500L);
                }
            } else {
                L.d("footer", " view 0 top:" + view.getTop());
            }
        }
    }

    /**
     * Footer changes wrapped as runnables so they can be posted through handler from any thread.
     */
    Runnable footerLoading = new Runnable() {
        @Override
        public void run() {
            appendFooterLoadingView();
        }
    };

    Runnable footerEnd = new Runnable() {
        @Override
        public void run() {
            appendFooterEndView(true);
        }
    };

    /**
     * Delays the scroll by 500 ms so it runs after the current layout settles.
     */
    Runnable smoothHidefooterEnd = new Runnable() {
        @Override
        public void run() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (footView != null && footView.getHeight() > 0) {
                        recyclerView.smoothScrollBy(0, -footView.getHeight());
                    }
                }
            }, 500L);
        }
    };
    /**
     * Hides the footer only once it has been laid out with a height.
     */
    Runnable hideFooterEnd = new Runnable() {
        @Override
        public void run() {
            if (footView != null && footView.getHeight() > 0) {
                footView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Posted rather than run directly because callers include background methods.
     */
    protected void addFooterLoading() {
        L.e("addFooterLoading");
        handler.post(footerLoading);
    }

    protected void addFooterEnd() {
        L.e("addFooterEnd");
        handler.post(footerEnd);
    }

    /**
     * Runs immediately on the caller's thread, unlike the posted overload without arguments, which
     * always animates.
     */
    protected void addFooterEnd(boolean ifAni) {
        appendFooterEndView(ifAni);
    }

    protected void hideFooterEnd() {
        handler.post(hideFooterEnd);
    }

    protected void smoothHideFooterEnd() {
        handler.post(smoothHidefooterEnd);
    }

    public void startPullUpAnimation(ImageView loading) {
        loading.setVisibility(View.VISIBLE);
        loading.setBackgroundResource(R.drawable.loading_che);
        // The background resource is set just before, so the cast to AnimationDrawable holds for
        // that drawable.
        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        anim.start();
    }

    public void stopPullUpAnimation(ImageView loading) {
        if (loading != null) {
            // Stops only if the background is a running animation; a view never started is left as
            // is.
            AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
            if (anim != null) {
                if (anim.isRunning()) {
                    anim.stop();
                }
            }
        }
    }

    //**********************pullUp相关*************************************
    @Override
    public void replyToItemClick(View view, Review review) {
        // Forwards review taps to the registered listener.
        if (replyItemClick != null) {
            replyItemClick.replyToItemClick(view, review);
        }
    }

    public void scrollToAddReviewItem(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Posted so the scroll happens after pending layout passes.
     */
    public void scrollToItemClickPosition(final int needScrollHeight) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(0, needScrollHeight);
            }
        });

    }

    public int topItemSize() {
        return mAdapter.getTopItemsSize();
    }

    @Override
    public void userAvterClick(int memberId) {
        Intent it = new Intent();
        it.putExtra("queryMemberId", memberId);
        GoPageUtil.jumpToActivity(activity, UserHomeActivity_.class, it);
        MobclickAgent.onEvent(getActivity(), "tzxq-plr");

    }

    @Override
    public void commentAlikeClick(int position, Review review, int mode, TextView iv) {
        if (isLogin()) {

            // A laud status of 0 sends a like and plays a one-shot heart animation at once; any
            // other status sends an unlike and shows the static icon. The item's stored status is
            // updated later in doAlikeCallBack.
            if (review.getLaudStatus() == 0) {
                detailActionManager.postAlike(position, mode, review.getID(), UserAction.TYPE_COMMENT, UserAction.STATUS_LAUD);
                final Drawable drawable = getResources().getDrawable(R.drawable.loading_heart);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                iv.setCompoundDrawables(drawable, null, null, null);
                AnimationDrawable anim = (AnimationDrawable) drawable;
                anim.setOneShot(true);
                anim.start();
            } else {
                detailActionManager.postAlike(position, mode, review.getID(), UserAction.TYPE_COMMENT, UserAction.STATUS_UNLAUD);
                final Drawable drawable = getResources().getDrawable(R.mipmap.h1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                iv.setCompoundDrawables(drawable, null, null, null);
            }
        }
        // Logged whether or not the user is logged in.
        MobclickAgent.onEvent(getActivity(), "tzxq-pldz");

    }

    @Override
    public void commentLongClick(int position, Review review) {
        // Stored so the copy and report choices in onShareDialogItemClick know which review they
        // act on.
        this.review = review;
        String[] shareArrays = getResources().getStringArray(R.array.report_array);
        ShareDialog shareDialog = new ShareDialog(activity, shareArrays, TYPE_REPORT_ITEM);
        shareDialog.setOnShareDialogItemClickListener(this);
        shareDialog.show();
    }

    @Override
    public void getMoreCommentClick(final int position, Review review) {
        // Fetches the rest of a reply cluster starting from this review's floor and inserts it
        // under the tapped row.
        RetrofitFactory.getService(activity).getFloorList(review.getCluster(), review.getFloor(), new Callback<GetFloorListReturn>() {
            @Override
            public void success(GetFloorListReturn getFloorListReturn, Response response) {
                if ("100".equals(getFloorListReturn.getRetCode())) {
                    List<Review> more = getFloorListReturn.getResult();
                    if (more != null && !more.isEmpty()) {
                        more = setDatasForAdapter(more);
                        mAdapter.addMoreReview(position + 1, more);
                        mAdapter.stopLoadMoreAnim(true);
                        mAdapter.notifyDataSetChanged();
                        // Rows before the hot section's end grow that section's size; other rows
                        // are mirrored into the post's review list. The offset removes the hot
                        // section (title included) plus the all-reviews title: hot size 4 and
                        // position 7 give offset 5 and insert index 2.
                        if (position < mAdapter.getHotReviewsSize()) {
                            mAdapter.addHotReviewsSize(more.size());
                        } else {
                            int offset = 0;
                            if (mAdapter.getHotReviewsSize() > 0) {
                                offset = mAdapter.getHotReviewsSize() + 1;
                            }
                            int addPosition = position - offset;
                            queryDynamic.getReviewList().addAll(addPosition, more);

                        }
                    } else {
                        // An empty result or a failure stops the row's loading animation with
                        // false.
                        mAdapter.stopLoadMoreAnim(false);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                }
                mAdapter.stopLoadMoreAnim(false);
            }
        });
    }

    @Override
    public void onClickPhoto(int position, int type, List<MediaItem> mediaItems) {
        Intent intent = new Intent(getActivity(), DetailImageActivity.class);
        intent.putExtra("type", type);

        intent.putExtra("index", position);
        // The list is passed as an extra, so its runtime type must be Serializable or putExtra's
        // cast fails.
        intent.putExtra("data", (Serializable) mediaItems);
        getActivity().startActivity(intent);

    }

    /******************分享及评论菜单点击事件分发*****************************/
    @Override
    public void onShareDialogItemClick(int type, int dialogPosition) {
        // Every dialog choice needs a loaded post; without one the click is ignored.
        if (queryDynamic == null) {
            return;
        }
        // Type 0 is the share dialog: positions 0 to 4 pick a share target, and 5 deletes the
        // user's own post or opens the report reason dialog for someone else's.
        if (type == 0) {
            SHARE_MEDIA mPlatform = null;
            switch (dialogPosition) {
                case 0:
                    mPlatform = SHARE_MEDIA.QQ;
                    detailActionManager.shareGo(platformType, mPlatform, shareFrom, shareImageUrl, shareThumb, shareContent, shareDynamicUrl);
                    break;
                case 1:
                    mPlatform = SHARE_MEDIA.WEIXIN;
                    detailActionManager.shareGo(platformType, mPlatform, shareFrom, shareImageUrl, shareThumb, shareContent, shareDynamicUrl);
                    break;
                case 2:
                    mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    detailActionManager.shareGo(platformType, mPlatform, shareFrom, shareImageUrl, shareThumb, shareContent, shareDynamicUrl);
                    break;
                case 3:
                    mPlatform = SHARE_MEDIA.QZONE;
                    detailActionManager.shareGo(platformType, mPlatform, shareFrom, shareImageUrl, shareThumb, shareContent, shareDynamicUrl);
                    break;
                case 4:
                    mPlatform = SHARE_MEDIA.SINA;
                    detailActionManager.shareGo(platformType, mPlatform, shareFrom, shareImageUrl, shareThumb, shareContent, shareDynamicUrl);
                    break;
                case 5:
                    if (isLogin()) {
                        if (queryDynamic != null) {
                            // The delete path sends the member id and a fixed version string; the
                            // post only leaves the screen once deleteDynamicSuccess runs.
                            if (queryDynamic.getMemberId() == UserUtil.getMemberId()) {
                                deleteDynamic("" + UserUtil.getMemberId(), "1.2.0");
                                MobclickAgent.onEvent(activity, "tzxq-sctz");

                            } else {
                                showReportDialog();
                                MobclickAgent.onEvent(activity, "tzxq-jb");
                            }
                        }
                    }
                    break;
            }
        } else if (type == 1) {
            switch (dialogPosition) {
                case 0:
                    //获取系统剪贴板
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("66 comment", review.getContent());
                    cmb.setPrimaryClip(clip);
                    ToastUtil.show(activity, R.string.dynamic_comment_copy_success);
                    break;
                case 1:
                    if (isLogin()) {
                        getApplicationData();
                        sendReport(review.getContent(), memberId, review.getID(), version, UserAction.TYPE_COMMENT);
                    }
                    break;
            }
        } else if (type == 3) {
            String[] shareArrays = getResources().getStringArray(R.array.report_content_array);
            getApplicationData();
            sendReport(shareArrays[dialogPosition], memberId, queryDynamic.getDynamicId(), version, UserAction.TYPE_DYNAMIC);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share SDK can complete a share started from this screen.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    public void deleteDynamic(String memberId, String version) {
        detailActionManager.deleteDynamic(String.valueOf(dynamicId), memberId, version);
    }

    public void sendReport(String memo, String memberId, int id, String version, int type) {
        detailActionManager.sendReport(memo, memberId, id, version, type);

    }

    public void sendComment(Review review, String content) {
        detailActionManager.sendReview(dynamicId, review, content);
        MobclickAgent.onEvent(getActivity(), "tzxq-pl");
    }

    /**
     * Shows a review the user just posted at the top of the all-reviews section and in the cached
     * list. With no reviews yet, the list is rebuilt with a title row only.
     */
    public void addCommentCallBack(Review review) {
        if (mAdapter != null) {
            Review newReview = setDataForAdapter(review);
            noReviews = false;
            mAdapter.setNoReviews(false);
            // The rebuilt list passes null for hot reviews, so hotReviewsSize keeps its old value.
            if (queryDynamic.getReviewList() == null || queryDynamic.getReviewList().size() == 0) {
                List<Review> list = new ArrayList<>();
                list.add(0, newReview);
                mAdapter.setDatas(createNewReviewList(null, list));
                queryDynamic.setReviewList(list);
            } else {
                mAdapter.addItemDataForAllReviewFirstPosition(newReview);
                queryDynamic.getReviewList().add(0, newReview);
            }
        }
    }

    /**
     * Single-review version of setDatasForAdapter: with no neighbour to compare, any non-top reply
     * with a floor above 1 gets the "more replies" link, and lastClusterTimeStamp is untouched.
     */
    private Review setDataForAdapter(Review review) {
        String content = review.getContent();
        content = content.replaceAll("\\n", " ");
        CharSequence charSequence = StringUtils.emojiCharsequence(content);
        review.setTransEmotion(charSequence);
        if (review.getReviewDate() > 0) {
            review.setDateContent(TimeUtils.convert_before2(review.getReviewDate()));
        }
        if (!review.isTopReply()) {
            review.setHasMoreReply(review.getFloor() > 1 ? true : false);
        }
        return review;
    }


    /**
     * 分享
     */
    public void showShareDialog() {
        shareFrom = getString(R.string.dynamic_share_fromliuliu);
        if (queryDynamic != null) {
            String[] stringArray;
            // The post's author gets the menu with delete; anyone else gets the menu with report,
            // both under dialog type 0.
            if (queryDynamic.getMemberId() == UserUtil.getMemberId()) {
                stringArray = getResources().getStringArray(R.array.share_array_delete);
            } else {
                stringArray = getResources().getStringArray(R.array.share_array_report);

            }
            ShareDialog shareDialog = new ShareDialog(activity, stringArray, 0);
            shareDialog.setOnShareDialogItemClickListener(this);
            shareDialog.show();
        }
    }


    public void showReportDialog() {
        if (isLogin()) {
            String[] shareArrays = getResources().getStringArray(R.array.report_content_array);
            // Opens the reason list as dialog type 3, handled in onShareDialogItemClick.
            ShareDialog shareDialog = new ShareDialog(activity, shareArrays, 3);
            shareDialog.setOnShareDialogItemClickListener(this);
            shareDialog.show();
        }
    }

    public void getApplicationData() {
        memberId = "" + UserUtil.getMemberId();
        // Filled just before use so the member id reflects a login that happened after the screen
        // opened.
        version = "1.2.0";
    }

    /**
     * Not only a check: when logged out it stops any playing video and opens the login screen
     * before returning false.
     */
    public boolean isLogin() {
        if (UserUtil.getMemberId() > 0) {
            return true;
        } else {
            // The list row one past the adapter's play position is looked up, and its tag is cast
            // to the adapter's video holder to reach the player.
            if (mAdapter.getPlayPosition() != -1) {
                View view = mLayoutManager.findViewByPosition(mAdapter.getPlayPosition() + 1);
                if (view != null) {
                    DynamicDetailListAdapter.VideoViewHolder viewHolder = (DynamicDetailListAdapter.VideoViewHolder) view.getTag();
                    if (viewHolder.videoView != null) {
                        viewHolder.videoView.stopMediaPlayer();
                    }
                }
            }
            GoPageUtil.jumpToLogin(activity);
            return false;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses, rather than stops, a playing video so it can resume.
        if (mAdapter.getPlayPosition() != -1) {
            View view = mLayoutManager.findViewByPosition(mAdapter.getPlayPosition() + 1);
            if (view != null) {
                DynamicDetailListAdapter.VideoViewHolder viewHolder = (DynamicDetailListAdapter.VideoViewHolder) view.getTag();
                if (viewHolder.videoView != null) {
                    viewHolder.videoView.pauseMediaPlayer();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sends the final like count and status so other screens can update; skipped when the post
        // never loaded.
        if (queryDynamic != null) {
            EventBus.getDefault().post(getEventBusObject());
        }
        EventBus.getDefault().unregister(this);
        // Stops a playing video before the fragment goes away.
        if (mAdapter.getPlayPosition() != -1) {
            View view = mLayoutManager.findViewByPosition(mAdapter.getPlayPosition() + 1);
            if (view != null) {
                DynamicDetailListAdapter.VideoViewHolder viewHolder = (DynamicDetailListAdapter.VideoViewHolder) view.getTag();
                if (viewHolder.videoView != null) {
                    viewHolder.videoView.stopMediaPlayer();
                }
            }
        }
        super.onDestroy();
    }


    /*******************
     * 回调相关
     ******************************/

    public void onEvent(DoLike doLike) {
        // Toggles the post's like from its current status, using position -1 as the mode; the like
        // count changes in doAlikeCallBack once the server answers.
        if (doLike != null) {
            if (queryDynamic.getLaudStatus() == 1) {
                detailActionManager.postAlike(doLike.getPosition(), -1, queryDynamic.getDynamicId(), UserAction.TYPE_DYNAMIC, UserAction.STATUS_UNLAUD);
            } else {
                detailActionManager.postAlike(doLike.getPosition(), -1, queryDynamic.getDynamicId(), UserAction.TYPE_DYNAMIC, UserAction.STATUS_LAUD);
            }
            MobclickAgent.onEvent(getActivity(), "tzxq-tzdz");
        }
    }

    /**
     * Delivered on the main thread; only events for this post's author with an add or cancel
     * action flip the button.
     */
    public void onEventMainThread(DoAttention doAttention) {
        String action = doAttention.getAction();
        if (!TextUtils.isEmpty(action) && queryDynamic.getMemberId() == doAttention.getMemberId()) {
            if (action.equals("add_attention") || action.equals("cancel_attention")) {
                changeAttentionBtnStatus();
            }
        }

    }

    @Override
    public void doAttentionCallback() {
        changeAttentionBtnStatus();
    }

    @Override
    public void cancelAttentionCallback() {
        changeAttentionBtnStatus();
    }

    @Override
    public void doAlikeCallBack(final int commentPosition, UserAction userAction, int adapterMode) {
        // Post likes update the like list, stats entity, cached model and shared count cache;
        // review likes only update the review item's status.
        if (userAction.getType() == UserAction.TYPE_DYNAMIC) {
            int doAlike_Status = 0;
            // A like adds the current user's entry to the like list; an unlike removes an entry
            // and moves the count by -1.
            if (userAction.getLaudStatus() == UserAction.STATUS_LAUD) {
                Liu myLiu = new Liu();
                myLiu.setMemberId(UserUtil.getMemberId());
                myLiu.setName(UserUtil.getMemberName());
                myLiu.setHeaderUrl(UserUtil.getHeaderUrl());
                myLiu.setLaudDate(System.currentTimeMillis());
                myLiu.setGender(UserUtil.getGenderCode());
                mAdapter.getAlikeHolder().listAlikeView.addAlikeItem(myLiu);
                mAdapter.getAlikeEntity().setLaudStatus(1);
                queryDynamic.setLaudStatus(1);
                doAlike_Status = 1;
                L.d("dynamic laud success");
            } else {
                mAdapter.getAlikeHolder().listAlikeView.removeAlikeItem();
                queryDynamic.setLaudStatus(0);
                mAdapter.getAlikeEntity().setLaudStatus(0);
                doAlike_Status = -1;
                L.d("dynamic unlaud success");
            }
            // New count = old count plus the step above: 5 likes and a like give 6, an unlike
            // gives 4.
            int goodNum = queryDynamic.getGoodNum();
            queryDynamic.setGoodNum(goodNum + doAlike_Status);
            DoLikeCache doLikeCache = DoLikeCache.getInstance();
            doLikeCache.putHashMapValue(queryDynamic.getDynamicId(), queryDynamic.getGoodNum());
            int alikeNumber = queryDynamic.getGoodNum();
            mAdapter.getAlikeEntity().setGoodNum(alikeNumber);
            mAdapter.getAlikeEntity().setReviewNum(queryDynamic.getReviewNum());
            // Refresh of the stats row is delayed 200 ms, which leaves the like list change above
            // time to show first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(commentPosition);
                }
            }, 200L);
            // Other screens listening for this action get the new count and status at once.
            EventBus.getDefault().post(getEventBusObject());
        } else {
            // The item at commentPosition must exist in the adapter; its status is set from the
            // server's answer.
            mAdapter.getItem(commentPosition).setLaudStatus(userAction.getLaudStatus());
        }
    }

    @Override
    public void addReviewCallBack(Review review) {
        if (replyItemClick != null) {
            replyItemClick.addReviewSuccessCallBack(review);
        }
    }

    @Override
    public void deleteDynamicSuccess() {
        // Removes the cached row so an offline reopen does not show the deleted post, then tells
        // listeners and closes the screen.
        QueryDynamic.deleteAll(QueryDynamic.class, "dynamicId = ?", String.valueOf(queryDynamic.getDynamicId()));
        EventBus.getDefault().post(getEventBusObjectForDeleteDynamic());
        ToastUtil.show(getActivity(), "删除成功");
        activity.finish();
    }

    private void changeAttentionBtnStatus() {
        queryDynamic.setAttentionStatus(getAttentionStatusFromCallback(queryDynamic.getAttentionStatus()));
        setAttentionBtnStatus(queryDynamic);
    }

    /**
     * Flips a follow state after a follow or unfollow succeeds: TO becomes HASBEEN and back, FROM
     * becomes EACHOTHER and back; any other value is returned unchanged.
     */
    private int getAttentionStatusFromCallback(int anttentionStatus) {
        switch (anttentionStatus) {
            case STATUS_ATTENTION_EACHOTHER:
                anttentionStatus = STATUS_ATTENTION_FROM;
                break;
            case STATUS_ATTENTION_FROM:
                anttentionStatus = STATUS_ATTENTION_EACHOTHER;
                break;
            case STATUS_ATTENTION_TO:
                anttentionStatus = STATUS_ATTENTION_HASBEEN;
                break;
            case STATUS_ATTENTION_HASBEEN:
                anttentionStatus = STATUS_ATTENTION_TO;
                break;
        }
        return anttentionStatus;
    }

    private EventBusAction getEventBusObject() {
        EventBusAction eb = new EventBusAction();
        eb.setAction("action_dynamic_alike");
        eb.setDynamicId(dynamicId);
        if (queryDynamic.getTopicList() != null) {
            // When no topic id came in the intent, the first topic's id is used and stored in
            // topicId for later calls; a topic list that is null leaves the circle id unset.
            topicId = topicId == -1 && !queryDynamic.getTopicList().isEmpty() ? queryDynamic.getTopicList().get(0).getTopicId() : topicId;
            eb.setCircleId(topicId);
        }
        eb.setAlikeNumber(queryDynamic.getGoodNum());
        eb.setLaudStatus(queryDynamic.getLaudStatus());
        return eb;
    }

    public EventBusAction getEventBusObjectForDeleteDynamic() {
        EventBusAction eb = new EventBusAction();
        eb.setAction("action_delete_dynamic");
        eb.setDynamicId(dynamicId);
        // The circle id is set only when a first topic exists and is not null.
        if (queryDynamic.getTopicList() != null && !queryDynamic.getTopicList().isEmpty() && queryDynamic.getTopicList().get(0) != null) {
            eb.setCircleId(queryDynamic.getTopicList().get(0).getTopicId());
        }
        return eb;
    }


    /**
     * Implemented by the host screen to open a reply box for a tapped review and to receive
     * reviews that were posted successfully.
     */
    public interface ReplyItemClick {
        void replyToItemClick(View view, Review review);

        void addReviewSuccessCallBack(Review review);
    }


}
