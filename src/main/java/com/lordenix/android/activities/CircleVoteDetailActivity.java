/*
 * Shows one circle's detail screen: a header with logo, up to five member avatars, description and
 * a join button, followed by a paged list of vote themes. After views are bound, initData reads
 * the topic id, builds the cache, helper and adapter, and calls onRefreshStarted. That runs
 * loadData, then setData fills the header, then getThemeList fetches pages whose ThemeListCallback
 * filters results and hands them to update. The activity and the adapter share mList. isNetLoading
 * keeps list requests from overlapping, mNewCreateData is the paging cursor, and isDataInEnd
 * records that the last page has been seen. EventBus delivers newly published themes and the
 * login-return event, and pending delayed tasks on handler are cleared when the screen stops.
 */
package com.lordenix.android.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.internal.LinkedTreeMap;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.DynamicListAction;
import com.lordenix.android.adapters.CircleVoteAdapter;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.cache.AfterCache;
import com.lordenix.android.cache.ThemeCache;
import com.lordenix.android.media.VideoController;
import com.lordenix.android.media.VideoScrollListener;
import com.lordenix.android.models.AddThemeResEntity;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.Member;
import com.lordenix.android.models.Option;
import com.lordenix.android.models.QueryTopicDetail;
import com.lordenix.android.models.ThemeEntity;
import com.lordenix.android.models.TopicDetail;
import com.lordenix.android.models.response.TopicThemeListResponse;
import com.lordenix.android.models.response.TopicThemeListResult;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.FloatView;
import com.lordenix.android.widgets.PublishVoteDialog;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.lordenix.android.widgets.observableScrollView.ScrollUtils;
import com.lordenix.android.widgets.recyclerview.PullZoomBaseView;
import com.lordenix.android.widgets.recyclerview.PullZoomRecyclerView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_circle_vote_detail)
public class CircleVoteDetailActivity extends BaseActivity implements View.OnClickListener,
        CircleVoteAdapter.IClickItem, FamiliarRecyclerView.OnHeadViewBindViewHolderListener,
        AfterCache<ThemeEntity>, DynamicListAction.ActionInterface, FloatView.FloatInterface {

    /**
     * Floating action bar; initFloatingButton switches it to vote mode, and its clicks come back
     * through onClickIcon.
     */
    @ViewById(R.id.icons)
    FloatView iconsLayout;

    /**
     * Created in initData with this activity as both context and callback; opens the image, user,
     * media and vote flows for list items.
     */
    DynamicListAction action;

    // 标记数据是否已经到最后
    protected boolean isNetLoading = false;
    /**
     * Set by ThemeListCallback when a page yields fewer than 10 vote themes or none; it decides
     * whether scrolling down fetches more or only shows the no-more-data footer.
     */
    protected boolean isDataInEnd = false;

    /**
     * Header views below are found in initHeardView. Pull-zoom and hideRefresh fade
     * headerLayout_withoutBg, and setData fills the rest.
     */
    private RelativeLayout headerLayout_withoutBg;

    /**
     * Pull-to-zoom wrapper; header, footer and scroll callbacks go to its inner observable
     * recycler view.
     */
    @ViewById(R.id.recycler_view)
    PullZoomRecyclerView recycler_view;

    private LinearLayout sticky_header;

    private SimpleDraweeView circle_logo;

    private RelativeLayout circle_users;

    private SimpleDraweeView circle_user00;

    private SimpleDraweeView circle_user01;

    private ImageView circle_crown01;

    private SimpleDraweeView circle_user02;

    private ImageView circle_crown02;

    private SimpleDraweeView circle_user03;

    private SimpleDraweeView circle_user04;

    private ImageView circle_crown03;

    private ImageView circle_crown04;

    private ImageView circle_crown05;

    private TextView cirle_users_num;

    private TextView circle_desc;

    @ViewById(R.id.circle_jion_tv)
    ImageView circle_jion_tv;

    @ViewById(R.id.circle_detail_toolbar)
    Toolbar circle_detail_toolbar;

    private LinearLayoutManager linearLayoutManager;

    private CircleVoteAdapter mAdapter;

    @ViewById(R.id.mobileProgress)
    ImageView mobileProgress;

    @ViewById(R.id.circle_detail_toolbarTitle)
    TextView title;

    @ViewById(R.id.appbar)
    AppBarLayout appBarLayout;

    /**
     * True while the toolbar shows the icons used over the header image. setLightMode clears it
     * and setDarkMode sets it again, so each icon swap happens only when scrollY crosses 50 px. It
     * flips only once topicDetail is loaded.
     */
    private boolean lightMode = true;

    /**
     * Null until setData runs; the join button gets its listener only in setData, so its click
     * handler can read this field.
     */
    private TopicDetail topicDetail;

    @ViewById(R.id.publish_upload_progressBar)
    ProgressBar progressBar;

    /**
     * Height of the parallax header in pixels; it scales the toolbar fade in the scroll callback.
     */
    private int mParallaxImageHeight;

    private int topicId;

    /**
     * Per-topic theme cache, built in initData; it is written after a first page loads and after a
     * new theme is inserted.
     */
    private ThemeCache cache;
    private int mAdSort = -1;

    /**
     * The adapter holds this same instance, so code changes it in place (clear, add, addAll)
     * rather than reassigning it after initData.
     */
    protected List<ThemeEntity> mList = new ArrayList<>();
    /**
     * Runs the delayed footer removals and scroll-to-top tasks; onOutOfScreen and
     * onDetachedFromWindow drop everything queued on it.
     */
    private Handler handler = new Handler();
    /**
     * Create time of the last loaded vote theme, sent as the paging cursor for the next page. A
     * first-page request sends -1 instead.
     */
    protected long mNewCreateData = 0;

    /**
     * Reuses the existing screen for a new topic id: an invalid id only shows a toast, and a valid
     * one reloads and then scrolls to the top.
     */
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            topicId = intent.getIntExtra("key_topic_id", -1);
            if (topicId == -1) {
                ToastUtil.show(this, R.string.content_failed);
                return;
            } else {
                onRefreshStarted();
                // Posted so the scroll runs after the current layout pass instead of against a
                // list that is being rebuilt.
                recycler_view.getObservableRecyclerView().post(new Runnable() {
                    @Override
                    public void run() {
                        recycler_view.getObservableRecyclerView().smoothScrollToPosition(0);
                    }
                });

            }
        }
        super.onNewIntent(intent);
    }

    @AfterViews
    void initData() {

        circle_detail_toolbar.setTitle("");
        setSupportActionBar(circle_detail_toolbar);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Alpha 0 makes the toolbar transparent over the header; the scroll callback fades it in
        // later.
        circle_detail_toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.title_bg)));

        topicId = getIntent().getIntExtra("key_topic_id", -1);
        if (topicId == -1) {
            ToastUtil.show(this, R.string.content_failed);
            return;
        }

        //define member, could not be null.
        cache = new ThemeCache(this, topicId);
        action = new DynamicListAction(this, this);

        title.setOnClickListener(this);

        EventBus.getDefault().register(this);

        // Replaced before the adapter is built so that both hold the same list object.
        mList = new ArrayList<>();
        mParallaxImageHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);
        mAdapter = new CircleVoteAdapter(this, mList);
        mAdapter.setIClickItem(this);
        recycler_view.setAdapter(mAdapter);

        recycler_view.getObservableRecyclerView().setOnHeadViewBindViewHolderListener(this);
        recycler_view.getObservableRecyclerView().setHasFixedSize(true);

        recycler_view.getObservableRecyclerView().setItemAnimator(new DefaultItemAnimator());

        // Smooth scrolls clamp the distance used for timing to 2000 px, so a jump of 30000 px
        // takes no longer than one of 2000 px. The vector callback reads the outer field, which is
        // assigned before any scroll can start.
        linearLayoutManager = new LinearLayoutManager(recycler_view.getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                LinearSmoothScroller linearSmoothScroller =
                        new LinearSmoothScroller(recyclerView.getContext()) {
                            @Override
                            protected int calculateTimeForScrolling(int dx) {
                                return super.calculateTimeForScrolling(dx > 2000 ? 2000 : dx);
                            }

                            @Override
                            public PointF computeScrollVectorForPosition(int targetPosition) {
                                return linearLayoutManager.computeScrollVectorForPosition(targetPosition);
                            }
                        };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };

        // Load more: bottom means the last visible position is within two of the item count while
        // moving down. For example, 12 items with position 10 visible gives 10 >= 10, which
        // triggers onPullUpStarted. That method and getThemeList guard against repeats.
        recycler_view.getObservableRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = (linearLayoutManager).findLastVisibleItemPosition();
                int totalItemCount = linearLayoutManager.getItemCount();
                boolean isBottom =
                        lastVisibleItem >= totalItemCount - 2 && dy > 0;
                if (isBottom) {
                    onPullUpStarted();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        recycler_view.setOnPullZoomListener(new PullZoomBaseView.OnPullZoomListener() {
            @Override
            public void onPullZoomCancel() {
                // Restores full opacity when a pull is abandoned.
                headerLayout_withoutBg.setAlpha(1.0f);
                circle_jion_tv.setAlpha(1.0f);
            }

            @Override
            public void onPullZooming(float newScrollValue) {
                // Header fade tracks the pull distance: a value of -30 gives alpha 0.7, and -100
                // gives 0.
                float alpha = 1 + newScrollValue / 100.0f;

                headerLayout_withoutBg.setAlpha(alpha);
                circle_jion_tv.setAlpha(alpha);
            }

            @Override
            public void onPullStart() {

            }

            @Override
            public void onPullZoomEnd(float newScrollValue) {
                // On release, a refresh starts only if no list request is in flight; otherwise the
                // header is simply restored.
                if (prepareRefresh()) {
                    onRefreshStarted();
                } else {
                    hideRefresh();
                }
            }


        });
        recycler_view.getObservableRecyclerView().setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
                //滚动改变事件.根据控件滚过的位置,调整标题栏颜色和透明度
                //dragging是否拖动中
                int baseColor = getResources().getColor(R.color.title_bg);
                int txtBaseColor = getResources().getColor(R.color.txt_333333);//#333333
                int whiteBaseColor = getResources().getColor(R.color.white);

                // Toolbar opacity reaches 1 after one sixth of the header height. With a 600 px
                // header, scrollY 50 gives 0.5 and 100 gives 1.
                float alpha = Math.min(1, (float) scrollY / mParallaxImageHeight * 6);

                // Below half opacity the title is white and fading out; from 0.5 on it is dark
                // text fading in, so it stays readable on both the image and the solid bar.
                if (alpha < 0.5) {
                    title.setTextColor(ScrollUtils.getColorWithAlpha(1 - alpha, whiteBaseColor));
                } else {
                    title.setTextColor(ScrollUtils.getColorWithAlpha(alpha, txtBaseColor));

                }

                circle_detail_toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
                // At 50 px the back and join icons switch to their dark versions and back again;
                // lightMode stops the swap from repeating on every scroll event.
                if (scrollY > 50) {
                    if (lightMode) {
                        setLightMode();
                    }
                } else {
                    if (!lightMode) {
                        setDarkMode();
                    }
                }
            }

            @Override
            public void onDownMotionEvent() {
                //滚动开始事件
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                //滚动停止事件

            }

            @Override
            public void onPullUp() {
                // This path fires only once the last page is known and the very last item is
                // visible, so onPullUpStarted shows the no-more-data footer.
                boolean isBottom = isDataInEnd && isBottom();
                if (isBottom) {
                    onPullUpStarted();
                }
            }
        });

        // The layout manager must be attached before the header is added and before the first
        // refresh populates the list.
        recycler_view.setLayoutManager(linearLayoutManager);
        recycler_view.getObservableRecyclerView().addHeaderView(initHeardView());

        initFloatingButton();
        onRefreshStarted();
    }

    /**
     * Inflates the circle header and stores its child views in fields for setData. Only the logo
     * gets a click listener here; avatar listeners are attached per member in setData.
     */
    private View initHeardView() {

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.circle_header_layout, null);

        headerLayout_withoutBg = (RelativeLayout) headerView.findViewById(R.id.headerLayout_withoutBg);
        sticky_header = (LinearLayout) headerView.findViewById(R.id.sticky_header);

        circle_logo = (SimpleDraweeView) headerView.findViewById(R.id.circle_logo);
        circle_users = (RelativeLayout) headerView.findViewById(R.id.circle_users);
        circle_user00 = (SimpleDraweeView) headerView.findViewById(R.id.circle_user00);
        circle_user01 = (SimpleDraweeView) headerView.findViewById(R.id.circle_user01);
        circle_crown01 = (ImageView) headerView.findViewById(R.id.circle_crown01);
        circle_user02 = (SimpleDraweeView) headerView.findViewById(R.id.circle_user02);
        circle_crown02 = (ImageView) headerView.findViewById(R.id.circle_crown02);
        circle_user03 = (SimpleDraweeView) headerView.findViewById(R.id.circle_user03);
        circle_user04 = (SimpleDraweeView) headerView.findViewById(R.id.circle_user04);
        circle_crown03 = (ImageView) headerView.findViewById(R.id.circle_crown03);
        circle_crown04 = (ImageView) headerView.findViewById(R.id.circle_crown04);
        circle_crown05 = (ImageView) headerView.findViewById(R.id.circle_crown05);
        cirle_users_num = (TextView) headerView.findViewById(R.id.cirle_users_num);
        circle_desc = (TextView) headerView.findViewById(R.id.circle_desc);

        circle_logo.setOnClickListener(this);

        return headerView;

    }

    private void loadData() {
        // Fetches the topic details. Return code "100" with a result leads to setData, which then
        // loads themes; every other outcome only ends the refresh animation.
        RetrofitFactory.getService(this).showTopicDetails(topicId, new Callback<QueryTopicDetail>() {
            @Override
            public void success(QueryTopicDetail queryTopicDetail, Response response) {
                if ("100".equals(queryTopicDetail.getRetCode())) {
                    TopicDetail topicDetail = queryTopicDetail.getResult();
                    if (topicDetail != null) {
                        setData(topicDetail);
                    } else {
                        hideRefresh();
                    }
                } else {
                    L.d(queryTopicDetail.getRetMessage());
                    hideRefresh();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                }
                hideRefresh();
            }
        });
    }

    /**
     * AndroidAnnotations runs this on the UI thread, because it is reached from the network
     * callback. It fills the header, resets the toolbar and then requests the first page of
     * themes.
     */
    @UiThread
    public void setData(TopicDetail topicDetail) {

        this.topicDetail = topicDetail;

        title.setText(topicDetail.getTitle());

        String logoImg = topicDetail.getLogoImg();
        // A 100 px corner radius rounds the logo; the placeholder shows until the image loads or
        // when logoImg is empty.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(200)
                .setPlaceholderImage(getResources().getDrawable(R.mipmap.circle_logo_default))
                .setRoundingParams(new RoundingParams().setCornersRadius(100.0f))
                .build();
        circle_logo.setHierarchy(hierarchy);

        if (!TextUtils.isEmpty(logoImg)) {
            circle_logo.setImageURI(Uri.parse(StringUtils.getPicHttpUrl(logoImg)));
        }

        // A null member list counts as zero members, so the avatar block is skipped.
        int memberListSzie = topicDetail.getMemberList() == null ? 0 : topicDetail.getMemberList().size();
        if (memberListSzie > 0) {
            List<Member> members = topicDetail.getMemberList();
            for (int x = 0; x < memberListSzie; x++) {
                // Only the first five members are shown. Index n goes to circle_user0n, and its
                // crown is circle_crown0(n+1), so index 0 uses crown01 and index 4 uses crown05.
                // Members beyond index 4 fall to default.
                switch (x) {
                    case 0:
                        String headerUrl0 = members.get(0).getHeaderUrl();
                        // A member with an empty header URL keeps the layout's default visibility
                        // and gets no click listener.
                        if (!TextUtils.isEmpty(headerUrl0)) {
                            Glide.with(YXQApplication.getInstance())
                                    .load(StringUtils.getPicHttpUrl(headerUrl0))
                                    .bitmapTransform(new CropCircleTransformation(this))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(getResources().getDrawable(R.mipmap.default_avatar))
                                    .into(circle_user00);
                            circle_user00.setVisibility(View.VISIBLE);
                            circle_user00.setOnClickListener(new UserClick(members.get(0).getID()));
                            // Member type 1 shows the crown; any other type hides it but keeps its
                            // space (INVISIBLE).
                            if (members.get(0).getType() == 1) {
                                circle_crown01.setVisibility(View.VISIBLE);
                            } else {
                                circle_crown01.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 1:
                        String headerUrl1 = members.get(1).getHeaderUrl();
                        if (!TextUtils.isEmpty(headerUrl1)) {
                            Glide.with(YXQApplication.getInstance())
                                    .load(StringUtils.getPicHttpUrl(headerUrl1))
                                    .bitmapTransform(new CropCircleTransformation(this))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(getResources().getDrawable(R.mipmap.default_avatar))
                                    .into(circle_user01);
                            circle_user01.setVisibility(View.VISIBLE);
                            circle_user01.setOnClickListener(new UserClick(members.get(1).getID()));
                            if (members.get(1).getType() == 1) {
                                circle_crown02.setVisibility(View.VISIBLE);
                            } else {
                                circle_crown02.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 2:
                        String headerUrl2 = members.get(2).getHeaderUrl();
                        if (!TextUtils.isEmpty(headerUrl2)) {
                            Glide.with(YXQApplication.getInstance())
                                    .load(StringUtils.getPicHttpUrl(headerUrl2))
                                    .bitmapTransform(new CropCircleTransformation(this))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(getResources().getDrawable(R.mipmap.default_avatar))
                                    .into(circle_user02);
                            circle_user02.setVisibility(View.VISIBLE);
                            circle_user02.setOnClickListener(new UserClick(members.get(2).getID()));
                            if (members.get(2).getType() == 1) {
                                circle_crown03.setVisibility(View.VISIBLE);
                            } else {
                                circle_crown03.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 3:
                        String headerUrl3 = members.get(3).getHeaderUrl();
                        if (!TextUtils.isEmpty(headerUrl3)) {
                            Glide.with(YXQApplication.getInstance())
                                    .load(StringUtils.getPicHttpUrl(headerUrl3))
                                    .bitmapTransform(new CropCircleTransformation(this))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(getResources().getDrawable(R.mipmap.default_avatar))
                                    .into(circle_user03);
                            circle_user03.setVisibility(View.VISIBLE);
                            circle_user03.setOnClickListener(new UserClick(members.get(3).getID()));
                            if (members.get(3).getType() == 1) {
                                circle_crown04.setVisibility(View.VISIBLE);
                            } else {
                                circle_crown04.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 4:
                        String headerUrl4 = members.get(4).getHeaderUrl();
                        if (!TextUtils.isEmpty(headerUrl4)) {
                            Glide.with(YXQApplication.getInstance())
                                    .load(StringUtils.getPicHttpUrl(headerUrl4))
                                    .bitmapTransform(new CropCircleTransformation(this))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .placeholder(getResources().getDrawable(R.mipmap.default_avatar))
                                    .into(circle_user04);
                            circle_user04.setVisibility(View.VISIBLE);
                            circle_user04.setOnClickListener(new UserClick(members.get(4).getID()));
                            if (members.get(4).getType() == 1) {
                                circle_crown05.setVisibility(View.VISIBLE);
                            } else {
                                circle_crown05.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    default:
                        break;

                }
            }
        }
        cirle_users_num.setText(StringUtils.formatPraiseCount(topicDetail.getAttentionCount()));
        if (!TextUtils.isEmpty(topicDetail.getMemo())) {
            circle_desc.setText(topicDetail.getMemo());
        }
        // Attention status 0 shows the join icon, and any other value shows the joined icon;
        // setLightMode, setDarkMode and the join and quit callbacks follow the same rule.
        if (topicDetail.getAttentionStatus() == 0) {
            circle_jion_tv.setImageResource((R.mipmap.attation));
        } else {
            circle_jion_tv.setImageResource((R.mipmap.attationed));
        }
        circle_jion_tv.setOnClickListener(this);

        // Resets the toolbar to its transparent, white-title state for the newly shown header.
        onDataGet();

        getThemeList(topicId, true);
    }

    /**
     * Stricter than the scroll listener's check: true only when the final item is the last visible
     * one.
     */
    private boolean isBottom() {
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int count = linearLayoutManager.getItemCount();
        return last == count - 1;
    }

    /**
     * 开始刷新
     */
    protected void onRefreshStarted() {
        ToolUtils.startAnimation(mobileProgress, R.drawable.loading_gray);
        mobileProgress.setVisibility(View.VISIBLE);
        circle_jion_tv.setAlpha(0.0f);
        loadData();
    }

    /**
     * Only a list of more than 9 items, at least one full page of 10, pages at all. Before the end
     * it shows the footer and fetches the next page. After the end, at the exact bottom, it shows
     * the footer with the no-more text and removes it after one second.
     */
    protected void onPullUpStarted() {
        if (mList.size() > 9) {
            if (!isDataInEnd) {
                addFooter();
                getThemeList(topicId, false);
            } else if (isBottom()) {
                addFooter();
                if (mFooterView != null) {
                    TextView more_data_desc = (TextView) mFooterView.findViewById(R.id.more_data_desc);
                    more_data_desc.setText(getResources().getString(R.string.no_more_topic_in_list));
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFooter();
                    }
                }, 1000);
            }
        }
    }

    View mFooterView;
    ImageView mPullAnim;

    /**
     * If a footer is already attached, only its animation restarts. Otherwise a new one is
     * inflated and remembered in mFooterView and mPullAnim for removeFooter, onPullUpStarted and
     * onDestroy.
     */
    protected void addFooter() {
        if (recycler_view.getObservableRecyclerView().getFooterViewsCount() > 0) {
            startPullUpAnimation(mPullAnim);
        } else {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.pull_up_layout, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);

            ImageView pull_up_anim = (ImageView) layout.findViewById(R.id.pull_up_anim);
            startPullUpAnimation(pull_up_anim);

            recycler_view.getObservableRecyclerView().addFooterView(layout);
            mFooterView = layout;
            mPullAnim = pull_up_anim;
        }
    }

    /**
     * Detaches the footer but keeps the reference, so a later addFooter sees a count of zero and
     * inflates a fresh layout.
     */
    protected void removeFooter() {
        if (mFooterView != null) {
            recycler_view.getObservableRecyclerView().removeFooterView(mFooterView);
        }
    }


    /**
     * 开始加载动画
     */
    public void startPullUpAnimation(ImageView loading) {
        // The background is reassigned each time, and the cast needs loading_che to be an
        // AnimationDrawable.
        loading.setVisibility(View.VISIBLE);
        loading.setBackgroundResource(R.drawable.loading_che);

        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        anim.start();
    }

    public void stopPullUpAnimation(ImageView loading) {
        AnimationDrawable anim = (AnimationDrawable) loading.getBackground();
        if (anim.isRunning())
            anim.stop();
    }

    /**
     * Fetches one page of themes. With no network or a request already in flight, it only ends the
     * refresh UI. A first page sends -1 as the cursor, and later pages send mNewCreateData. The
     * callback keeps topicId and isFirstPage for use when the reply arrives.
     */
    private void getThemeList(int topicId, boolean isFirstPage) {

        if (!DeviceUtils.CheckNetwork(this)) {
            hideRefresh();
            return;
        }
        if (getNetLoading()) {
            hideRefresh();
            return;
        }
        setNetLoading(true);

        if (!isFirstPage) {
            addFooter();
        }
        long l = isFirstPage ? -1 : mNewCreateData;
        RetrofitFactory.getService(this).getTopicThemeList(topicId, l,
                new ThemeListCallback(topicId, isFirstPage));
    }

    /**
     * Position 4 is the only value onClickPublish acts on.
     */
    @Override
    public void onClickIcon(int position) {
        onClickPublish(position);
        MobclickAgent.onEvent(this, "qz_tp-fqtp");
    }

    /**
     * Runs two delayed tasks. The footer is removed after 1000 ms through handler. After 600 ms a
     * task posted on the progress view stops the spinner, scrolls to the top and fades the header
     * and join button back in over 200 ms. The second task sits on the view's queue, not on
     * handler.
     */
    public void hideRefresh() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeFooter();
            }
        }, 1000);
        mobileProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mobileProgress != null) {

                    ToolUtils.stopAnimation(mobileProgress);

                    recycler_view.smoothScrollToTop();
                    headerLayout_withoutBg.setAlpha(1.0f);
                    circle_jion_tv.setAlpha(1.0f);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                    alphaAnimation.setDuration(200);
                    alphaAnimation.setFillAfter(true);

                    headerLayout_withoutBg.startAnimation(alphaAnimation);
                    circle_jion_tv.startAnimation(alphaAnimation);

                }
            }
        }, 600);


    }

    /**
     * check if it is able to refresh
     *
     * @return boolean
     */
    protected boolean prepareRefresh() {
        // Refresh is allowed only when no theme-list request is in flight.
        return !isNetLoading;
    }

    protected void setNetLoading(boolean flag) {
        isNetLoading = flag;
    }

    protected boolean getNetLoading() {
        return isNetLoading;
    }

    /**
     * Called each time the header row binds; points the pull-zoom wrapper at that row, so the
     * header container and zoom view follow the current holder.
     */
    @Override
    public void onHeadViewBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isInitializeInvoke) {
        recycler_view.setHeaderContainer((ViewGroup) holder.itemView);
        recycler_view.setZoomView(holder.itemView);
    }

    /**
     * Sets the floating bar to vote mode with dragging turned off; its icon clicks arrive at
     * onClickIcon.
     */
    private void initFloatingButton() {
        iconsLayout.setIconsClickListener(this);
        iconsLayout.setOnClickForVote();
        iconsLayout.changeFtIconForVote();
        iconsLayout.setDragger(false);
    }

    /**
     * get data and update list view
     */
    public void update(List<ThemeEntity> data, boolean withClear) {
        List<ThemeEntity> processed = postProcess(data);
        dealOptionData(processed);
        mList.addAll(processed);
        L.d("fragment", "mNewCreateData = " + mNewCreateData);
        notifyAdapterDataSetChanged();

        if (withClear) {
            cache.saveCache(mList);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayoutManager.scrollToPosition(0);
                }
            }, 300);
        }
    }

    /**
     * extra data prepare
     *
     * @param list original data from JSON.
     * @return list processed.
     */
    protected List<ThemeEntity> postProcess(List<ThemeEntity> list) {
        for (ThemeEntity e : list) {
            if (e == null) {
                continue;
            }
            if (e.getTopicId() == 0) {
                e.setTopicId(topicId);
            }
            if (e.getMediaList() != null) {
                e.setMediaListJsonString(JsonUtil.jsonFromObject(e.getMediaList()));
            }
            if (e.getOption() != null) {
                e.setOptionJsonString(JsonUtil.jsonFromObject(e.getOption()));
            }
            String caption = e.getContent();
            if (!TextUtils.isEmpty(caption) && e.getHtmlCaption() == null) {
                CharSequence ssb = StringUtils.emojiCharsequence(caption);
                e.setHtmlCaption(ssb);
            }
            e.setConvert_time(TimeUtils.convert_before2(e.getCreateTime()));
        }
        return list;
    }

    /**
     * This method will be called when a String event is posted (in the UI thread)
     */
    public void onEventMainThread(String event) {
        if (event.equals("circle_publish_vote_check_login")) {
            onClickPublish(4);
        }
    }

    /**
     * Only themes published to this topic are added. A clone goes to the top, the cache is saved,
     * and after 800 ms the list scrolls to the top and the stored refresh time is reset to 0.
     */
    public void onEventMainThread(AddThemeResEntity e) {
        L.d("fragment", "on event thread add theme entity. topic id:" + e.getTopicId());
        if (e.getTopicId() == topicId) {
            ThemeEntity copy = e.getThemeEntity().getClone();
            mList.add(0, copy);
            if (cache != null) {
                cache.saveCache(mList);
            }
            notifyAdapterDataSetChanged();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recycler_view.getObservableRecyclerView().smoothScrollToPosition(0);
                    if (cache != null) {
                        cache.saveRefreshTimeToShare(CircleVoteDetailActivity.this, topicId, 0);
                    }
                    L.d("fragment", "add theme in current fragment. topic id:" + topicId);
                }
            }, 800);
        }
    }

    /**
     * True for an empty list or one holding a single item.
     */
    boolean noNeedFooter() {
        return mList.size() <= 1;
    }

    /**
     * Runs on the UI thread. It refreshes the adapter, broadcasts the pull-complete event and
     * removes the footer 100 ms later. That last task uses a new Handler, so onOutOfScreen does
     * not cancel it.
     */
    @UiThread
    void notifyAdapterDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            L.d("alike", " adapter notify data set changed");
            EventBus.getDefault().post("fragment_list_pull_complete");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFooter();
                }
            }, 100);
        }
    }

    /**
     * Same toolbar reset as onDataGet: transparent background, white title and the header-style
     * icons.
     */
    public void onDataEnpty() {
        circle_detail_toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.title_bg)));
        title.setTextColor(getResources().getColor(R.color.white));
        setDarkMode();
    }


    public void onDataGet() {
        circle_detail_toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, getResources().getColor(R.color.title_bg)));
        title.setTextColor(getResources().getColor(R.color.white));
        setDarkMode();
    }


    /**
     * Used once scrolled past the header. It switches to the dark back icon and the black join
     * icons, and it clears lightMode only after topicDetail has loaded.
     */
    private void setLightMode() {
        circle_detail_toolbar.setNavigationIcon(R.mipmap.back_icon);
        if (topicDetail != null) {
            if (topicDetail.getAttentionStatus() == 0) {
                circle_jion_tv.setImageResource(R.mipmap.attation_black);
            } else {
                circle_jion_tv.setImageResource(R.mipmap.attationed_black);
            }
            lightMode = false;
        }
    }

    /**
     * Reverse of setLightMode, used near the top; the join icon again follows the attention
     * status.
     */
    private void setDarkMode() {
        circle_detail_toolbar.setNavigationIcon(R.mipmap.quanzi_back);
        if (topicDetail != null) {
            if (topicDetail != null) {
                if (topicDetail.getAttentionStatus() == 0) {
                    circle_jion_tv.setImageResource(R.mipmap.attation);
                } else {
                    circle_jion_tv.setImageResource(R.mipmap.attationed);
                }
            }
            lightMode = true;
        }
    }


    /**
     * Controls video playback in the list through ThemeVideoController. isReplay records whether
     * the paused video should resume in onResume.
     */
    VideoScrollListener videoScrollerListener = new VideoScrollListener(new ThemeVideoController());
    boolean isReplay = false;

    protected void pauseCurrent(boolean replay) {
        videoScrollerListener.pauseCurrent();
        isReplay = replay;
    }

    public void replayCurrent() {
        videoScrollerListener.replayCurrent();
    }


    @Override
    public void onClickDetail(ThemeEntity dynamicEntity) {

    }

    @Override
    public void onClickPhoto(int index, int type, List<MediaItem> mediaItems) {
        // Pauses any playing video without asking for a replay, since the image viewer is opening.
        pauseCurrent(false);
        action.startDetailImageActivity(index, type, mediaItems);
    }

    @Override
    public void onClickUser(ThemeEntity dynamicEntity) {
        pauseCurrent(false);
        // Only entity types 1 and 4 open the author's zone; other types just pause video.
        if (dynamicEntity.getEntityType() == 1 || dynamicEntity.getEntityType() == 4) {
            MobclickAgent.onEvent(this, "sy-zz");
            action.startUserZoneActivity(dynamicEntity.getMemberId(),
                    dynamicEntity.getID());
        }
    }

    @Override
    public void onClickVideo(MediaItem mediaItem, int seekTo) {
        // A positive seek position means the video was already playing, so it resumes when this
        // screen returns.
        pauseCurrent(seekTo > 0);
        L.d("video", " on click video. seek position:" + seekTo);
        action.startMediaPlayActivity(mediaItem, seekTo);
    }

    @Override
    public void onClickVote(ThemeEntity mediaItem, int voteId) {
        action.clickVote(mediaItem, voteId);
    }

    /**
     * Cache callback from AfterCache; results for other topic ids are ignored. Vote rates are
     * computed before the cached list is shown.
     */
    @Override
    public void onGetCache(int topicId, List<ThemeEntity> list) {
        if (this.topicId == topicId) {
            dealOptionData(list);
            setAdapterWhenCacheReady(list);
        }
    }

    /**
     * Sums each theme's option votes into allNum_pri. When the theme has a support list, it also
     * fills rates: every option but the last gets a rounded share of num, and the last takes 100
     * minus the sum. For example, votes 1,1,1 give 33%, 33% and 34%. Options whose id is in the
     * support list are marked as voted.
     */
    private void dealOptionData(List<ThemeEntity> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        for (ThemeEntity themeEntity : list) {
            int num = 0;
            if (themeEntity.getOption() != null && themeEntity.getOption().size() > 0) {
                for (Option option : themeEntity.getOption()) {
                    num += option.getVotes();
                }
            }

            themeEntity.setAllNum_pri(num);

            if (themeEntity.getSupportList() != null && themeEntity.getSupportList().length > 0) {
                int allR = 0;
                double c;
                int i = 0;
                for (Option option : themeEntity.getOption()) {
                    if (i == themeEntity.getOption().size() - 1) {
                        // The last option takes the remainder, so the rounded percentages always
                        // add up to 100.
                        c = (double) Math.round(100 - allR) / 100;

                        // When the last option has no votes, the remainder goes to the nearest
                        // earlier option that has votes. For example, votes 1,1,1,0 give 33,33,33
                        // with allR 99, so the third option becomes 34% and its rate gains 0.01.
                        // Its percent string is parsed back after dropping the trailing "%".
                        if (option.getVotes() <= 0) {
                            for (int j = themeEntity.getOption().size() - 1; j > -1; j--) {
                                Option tempItem = themeEntity.getOption().get(j);
                                if (tempItem.getVotes() > 0) {
                                    tempItem.setRate(tempItem.getRate() + (float) c);
                                    int n = Integer.parseInt(tempItem.getRateStr().substring(0, tempItem.getRateStr().length() - 1));
                                    tempItem.setRateStr(100 - allR + n + "%");
                                    break;
                                }
                            }
                        } else {
                            option.setRate((float) c);
                            option.setRateStr(100 - allR + "%");
                        }
                    } else {
                        // Rate is stored as a fraction with two decimals, and the string as a
                        // whole percent capped at 100; allR sums the percents for the remainder
                        // step.
                        c = (double) Math.round(option.getVotes() * 100 / num) / 100;
                        option.setRate((float) c);

                        int r = (int) Math.round(c * 100);
                        if (r > 100) r = 100;

                        option.setRateStr(r + "%");
                        allR += r;
                    }


                    for (int id : themeEntity.getSupportList()) {
                        if (option.getID() == id) {
                            option.setVote_pri(true);
                        }
                    }
                    i++;
                }
            }
        }
    }


    /**
     * Runs on the UI thread. It shows the cached themes at once and takes the paging cursor from
     * the last one. It then starts a network refresh, which replaces the first page when it
     * arrives.
     */
    @UiThread
    protected void setAdapterWhenCacheReady(List<ThemeEntity> list) {
        L.d("cache", "on get cache. theme id:" + topicId + "  fragment:" + this);
        mList.clear();
        mList.addAll(list);

        if (list.size() >= 1) {
            mNewCreateData = list.get(list.size() - 1).getCreateTime();
        }

        mAdapter.notifyDataSetChanged();

        onRefreshStarted();

        recycler_view.requestLayout();
    }

    @Override
    public void onSaveCache() {

    }

    /**
     * if list item has changed, call it to notify data set changed.
     */
    @Override
    public void onRefreshList() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the pending footer removals and scroll tasks so they do not run against a stopped
        // screen.
        onOutOfScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the video paused by onClickVideo only once per return.
        if (isReplay) {
            replayCurrent();
            isReplay = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Same clean-up as onOutOfScreen, for when the window goes away.
        handler.removeCallbacksAndMessages(null);
    }

    public void onOutOfScreen() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the toolbar title closes the screen.
            case R.id.circle_detail_toolbarTitle:
                finish();
                break;
            case R.id.circle_jion_tv:
                // isLogin already sends a guest to the login page. A member with status 0 joins
                // directly, and one who has joined must confirm before quitting.
                if (isLogin()) {
                    if (topicDetail.getAttentionStatus() == 0) {
                        joinCircle();
                        MobclickAgent.onEvent(this, "qzzy-gz");
                    } else {
                        new CustomDialog.Builder(this)
                                .setMessage(R.string.cancel_attentioned)
                                .setPositiveButton(R.string.text_yes, new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        quiteCircle();
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.text_no, new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).
                                create()
                                .show();
                        MobclickAgent.onEvent(this, "qzzy-qxgz");

                    }
                }
                break;
            // Opens the image viewer with the circle logo as its only item, at index 0 with type
            // 1; with no logo it does nothing.
            case R.id.circle_logo:

                if (topicDetail != null && !TextUtils.isEmpty(topicDetail.getLogoImg())) {
                    List<MediaItem> circleMediaEntities = new ArrayList<>();
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.setUrl(StringUtils.getPicHttpUrl(topicDetail.getLogoImg()));
                    circleMediaEntities.add(mediaItem);

                    Intent intent = new Intent(this, DetailImageActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("index", 0);
                    intent.putExtra("data", (Serializable) circleMediaEntities);

                    startActivity(intent);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public boolean isLogin() {
        // A member id above 0 counts as logged in; otherwise the login page opens and false is
        // returned.
        if (UserUtil.getMemberId() > 0) {
            return true;
        } else {
            GoPageUtil.jumpToLogin(this);
            return false;
        }
    }

    /**
     * Joins the circle on the server. The reply is read as a generic map, and on code "100" the
     * icon matches lightMode, the local status becomes 1, and a ChannelItem row is saved. Its
     * orderId is the number of rows this member already has: three rows give orderId 3, and none,
     * or a failed query, give 0.
     */
    private void joinCircle() {
        RetrofitFactory.getService(this).joinTheTopic(String.valueOf(topicId), new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                LinkedTreeMap<String, String> map = (LinkedTreeMap) o;
                String retCode = map.get("retCode");

                if ("100".equals(retCode)) {
                    ToastUtil.show(CircleVoteDetailActivity.this, R.string.attention_succ);
                    if (lightMode) {
                        circle_jion_tv.setImageResource(R.mipmap.attationed);
                    } else {
                        circle_jion_tv.setImageResource(R.mipmap.attationed_black);
                    }

                    topicDetail.setAttentionStatus(1);

                    List<ChannelItem> data = null;
                    try {
                        data = ChannelItem.find(ChannelItem.class, "loginMemberId = ?", String.valueOf(UserUtil.getMemberId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setTitle(topicDetail.getTitle());
                    channelItem.setTopicId(topicDetail.getID());
                    channelItem.setType(2);
                    channelItem.setLoginMemberId(UserUtil.getMemberId());

                    if (data != null && data.size() > 0) {
                        channelItem.setOrderId(data.size());
                    } else {
                        channelItem.setOrderId(0);
                    }
                    channelItem.save();

                    // Tells other screens that the subscribed circle list changed.
                    EventBus.getDefault().post("attenioned_circle");

                } else {
                    String retMessage = map.get("retMessage");
                    ToastUtil.show(CircleVoteDetailActivity.this, retMessage);

                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                }
            }
        });
    }

    /**
     * Leaves the circle on the server. On code "100" it resets the icon and local status and
     * deletes the first stored ChannelItem with this topic id, then posts "quite_circle". Any
     * other code shows the server message.
     */
    private void quiteCircle() {
        RetrofitFactory.getService(this).quitTheTopic(topicId, new Callback<Object>() {
            @Override
            public void success(Object o, Response response) {
                LinkedTreeMap<String, String> map = (LinkedTreeMap) o;
                String retCode = map.get("retCode");

                if ("100".equals(retCode)) {
                    if (lightMode) {
                        circle_jion_tv.setImageResource(R.mipmap.attation);
                    } else {
                        circle_jion_tv.setImageResource(R.mipmap.attation_black);
                    }

                    topicDetail.setAttentionStatus(0);

                    List<ChannelItem> dItems = ChannelItem.find(ChannelItem.class, "topicId=?", String.valueOf(topicId));

                    if (dItems.size() > 0) {
                        dItems.get(0).delete();
                    }

                    EventBus.getDefault().post("quite_circle");
                } else {
                    String retMessage = map.get("retMessage");
                    ToastUtil.show(CircleVoteDetailActivity.this, retMessage);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (error.getMessage() != null) {
                    L.d(error.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen directly and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //按下的如果是BACK
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the subscriber registered in initData and stops any running footer
        // animation.
        EventBus.getDefault().unregister(this);
        if (mPullAnim != null) {
            stopPullUpAnimation(mPullAnim);
        }
        super.onDestroy();
    }

    public void onEvent() {

    }

    /**
     * Uses UserUtil.isLogin, unlike isLogin. The message travels to the login page and comes back
     * as the event handled in onEventMainThread(String).
     */
    private boolean checkLogin(String message) {
        if (!UserUtil.isLogin()) {
            GoPageUtil.jumpToLogin(this, message);
            return false;
        }
        return true;
    }

    /**
     * Publishing is blocked while the application reports a publish is already being sent. Only
     * type 4 opens the vote dialog. The dialog is kept in a static application field and gets the
     * progress bar and topic id, so upload progress can show on this screen.
     */
    private void onClickPublish(int type) {
        if (!YXQApplication.getInstance().canPublish()) {
            ToastUtil.show(this, R.string.publish_is_sending, 0);
            return;
        }
        switch (type) {
            case 4:
                if (checkLogin("circle_publish_vote_check_login")) {
                    EventBus.getDefault().post("publish_button_clicked");
                    YXQApplication.sPublishVoteDialog = new PublishVoteDialog(this, progressBar, topicId);
                    YXQApplication.sPublishVoteDialog.show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Click listener for one header avatar; it keeps the member id so the profile it opens matches
     * that avatar.
     */
    private class UserClick implements View.OnClickListener {

        private int memberId;

        private UserClick(int memberId) {
            this.memberId = memberId;
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            it.putExtra("queryMemberId", memberId);

            GoPageUtil.jumpToActivity(CircleVoteDetailActivity.this, UserHomeActivity_.class, it);
            MobclickAgent.onEvent(CircleVoteDetailActivity.this, "qzzy-tx");
        }
    }


    /**
     * Tells the video scroll listener which row views hold playable items. Adapter index is
     * position minus 1 because the header takes layout position 0; rows that cannot play return
     * null.
     */
    class ThemeVideoController extends VideoController {

        @Override
        protected View getRecyleItemInPosition(int position) {
            ThemeEntity item = mAdapter.getItem(position - 1);
            if (item != null && item.canPlay()) {
                return linearLayoutManager.findViewByPosition(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Handles one page of the theme list. It keeps the topic id and first-page flag from when the
     * request was made, so the reply is applied to the page that asked for it.
     */
    class ThemeListCallback implements Callback<TopicThemeListResponse> {

        boolean isFirstPage;
        int topicId;

        public ThemeListCallback(int topicId, boolean firstPage) {
            this.isFirstPage = firstPage;
            this.topicId = topicId;
        }

        @Override
        public void success(TopicThemeListResponse topicThemeListResponse, Response response) {
            L.d("fragment", " url:" + response.getUrl());
            // The loading flag is cleared before any parsing, so a bad response cannot block later
            // requests.
            hideRefresh();
            setNetLoading(false);
            if (topicThemeListResponse != null && topicThemeListResponse.getRetCode().equals("100") && topicThemeListResponse.getResult() != null) {

                TopicThemeListResult themeListResult = topicThemeListResponse.getResult();
                List<ThemeEntity> themeEntities = themeListResult.getTheme();

                if (themeEntities != null && !themeEntities.isEmpty()) {
                    List<ThemeEntity> dealArray = new ArrayList<>();

                    for (ThemeEntity item : themeEntities) {
                        // Only entity type 4 themes are kept. The end-of-data test counts these
                        // filtered themes, so a raw page of 10 holding 9 votes marks the end.
                        if (item.getEntityType() == 4) {
                            item.setConvert_time(TimeUtils.convert_before2(item.getCreateTime()));
                            dealArray.add(item);
                        }
                    }

                    if (dealArray.size() < 10) {
                        isDataInEnd = true;
                        addFooter();
                    } else {
                        isDataInEnd = false;
                        addFooter();
                    }

                    // The cursor moves only when at least one vote theme arrived.
                    if (dealArray.size() > 0)
                        mNewCreateData = dealArray.get(dealArray.size() - 1).getCreateTime();

                    if (isFirstPage) {
                        mList.clear();
                    }
                    update(dealArray, isFirstPage);
                    if (isFirstPage) {
                        cache.saveRefreshTimeToShare(CircleVoteDetailActivity.this,
                                topicId, System.currentTimeMillis());
                    }
                } else {
                    // An empty or missing theme list marks the end. A first page still clears the
                    // list and goes through update, which saves the empty list to the cache.
                    isDataInEnd = true;
                    hideRefresh();

                    if (isFirstPage) {
                        mList.clear();
                    }
                    update(new ArrayList<ThemeEntity>(), isFirstPage);

                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            setNetLoading(false);
            // isInTouch comes from the base class; while it is true the refresh UI is left as is
            // on failure.
            if (!isInTouch) {
                hideRefresh();
            }


        }
    }

}
