/*
 * Shows the home screen as a ViewPager of list pages with a matching TabLayout, a popup grid for
 * reordering the entries, floating publish buttons and a toolbar that moves with the AppBarLayout
 * offset. The entries start in allTitles: two fixed items come first, then items from
 * HomeDataHolder, the server or stored ChannelItem rows, and the list is copied into subTitles.
 * refreshView then posts setupViews, which builds one page fragment per subTitles entry before
 * re-creating the tabs, and then selects a page. EventBus strings drive reloads (login, logout,
 * follow changes), pending publish actions and the floating buttons. onPageSelected keeps
 * currentTopicId, currentType and viewPagerPrePosition, and the publish, grid and refresh code all
 * read them.
 */
package com.lordenix.android.activities.fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.activities.HtmlActivity;
import com.lordenix.android.adapters.DynamicGridAdapter;
import com.lordenix.android.adapters.HomeFragmentPagerAdapter;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.HomeCircleEntity;
import com.lordenix.android.models.Promotion;
import com.lordenix.android.models.RefreshCircleModel;
import com.lordenix.android.models.response.MyCircleResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DealDataUtils;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.UIUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.BeforePublishGuideDialog;
import com.lordenix.android.widgets.CircleGuideDialog;
import com.lordenix.android.widgets.DealViewPagerLayout;
import com.lordenix.android.widgets.FloatView;
import com.lordenix.android.widgets.PublishInputDialog;
import com.lordenix.android.widgets.PublishVoteDialog;
import com.lordenix.android.widgets.dynamicgrid.DynamicGridView;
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

/**
 * 功能描述：首页
 */
@EFragment
public class HomeFragment extends Fragment implements View.OnClickListener,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Loaded from the stored preference in initData; static, so its value is shared by every
     * instance and can be read from other classes.
     */
    public static boolean ifShowedGuide = false;
    /**
     * Read by showTips: while false, each initFragment opens the BeforePublishGuideDialog; it
     * becomes true and is persisted when that dialog is dismissed.
     */
    public static boolean ifShowedCircleGuide = false;//首页圈子介绍提示
    /**
     * showVoteGuide does nothing once this is true; the "theme_downmotionevent" string sets it and
     * persists it.
     */
    public static boolean ifShowedVoteGuide = false;
    /**
     * 当前是否显示引导
     */
    public static boolean isShowingVoteGuide = false;
    // 当几个圈子时，产生几个fragment
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Copy of allTitles made by resetSubtitles; index i here is page i of the adapter and tab i of
     * the TabLayout, and the popup grid adapter is built on it.
     */
    private ArrayList<ChannelItem> subTitles = new ArrayList<>();
    /**
     * Each load path clears this and calls initFineAndFocus first, so the entries with topic ids
     * -10 and -1 sit at indexes 0 and 1 ahead of the loaded items; dealHideCircles rebuilds it
     * from the grid adapter's items instead.
     */
    private ArrayList<ChannelItem> allTitles = new ArrayList<>();
    /**
     * Set when a drag in the grid moves an item; dealHideCircles stores the new order only while
     * this is true and then resets it, so a plain tap in the grid saves nothing.
     */
    private boolean ifChanged = false;
    /**
     * 是否显示圈子列表
     */
    public static boolean showPop;
    /**
     * Built on the first showCirclesPopWindow call and reused afterwards, together with
     * dynamicGridView and dynamicGridAdapter.
     */
    private PopupWindow popupWindow;
    private Toolbar toolbar;
    private ImageView changeCircle;
    private HomeFragmentPagerAdapter mAdapter;
    private AppCompatActivity activity;

    private ImageView rightBtn;
    /**
     * Anchor of the popup; its background is switched to bg_f8f8f8 while the popup is open and
     * back to white on dismiss.
     */
    private RelativeLayout tabRe;
    /**
     * Visible only while the popup grid is open, in place of the hidden tab strip.
     */
    private TextView infoTv;
    private ViewPager mViewPager;
    private CoordinatorLayout coordinatorLayout;
    private TabLayout tabLayout;
    /**
     * Made visible by showCovor after the popup closes unless the last page is selected, and
     * hidden while the popup is open.
     */
    private ImageView covor;
    /**
     * Handed to every PublishInputDialog and PublishVoteDialog this class creates.
     */
    private ProgressBar progressBar;
    private DealViewPagerLayout mylayout;

    private DynamicGridView dynamicGridView;
    private DynamicGridAdapter dynamicGridAdapter;
    private AppBarLayout appBarLayout;
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * fragment; all delayed view work in this class goes through it.
     */
    Handler mHandler = new Handler();
    /**
     * Set by the "login_success" string; refreshView consumes it once to restore the page that was
     * open before login.
     */
    private boolean ifReselectCircle = false;//登录后重新选中之前的圈子
    /**
     * Topic id copied from currentTopicId at "login_success"; dealResectCircle looks it up in
     * allTitles.
     */
    private int reselectCircleId = 0;
    /**
     * 1 picture, 2 video, 3 text, 4 vote, set from the matching "..._check_login" strings; 0 means
     * nothing pending, and publishAfterLogin resets it to 0 before acting.
     */
    private int publishTypeAfterLoginType = 0;//登录后发送的动态类型
    /**
     * Touch position inside the tab strip, updated on ACTION_DOWN and ACTION_MOVE; mCurrentPosY
     * holds the vertical delta between two move events.
     */
    private int mPosY;
    private int mCurrentPosY;
    /**
     * Page fragment last bound by onPageSelected; only pages whose RecyclerView already existed
     * get here, and bindFloatingButtons and the tab-reselect refresh use it.
     */
    private BaseSwipeRefreshFragment mCurrentFragment;
    /**
     * 投票引导图
     */
    private ImageView voteGuide;
    /**
     * 引导 标记是否显示话题列表的引导
     */
    private boolean ifShowCircleGuide = true;
    /**
     * Updated by onOffsetChanged and passed to CircleGuideDialog so the guide knows whether the
     * toolbar is shown.
     */
    private boolean ifToolbarShowing = true;

    /**
     * Floating publish icons; clicks go to onClickPublish, and the scroll strings from the page
     * lists hide and show them.
     */
    FloatView iconsLayout;

    //方向改变后累计的偏移量
    private int sinceDirectionChange;
    //header高度
    private int toolbarHeight;

    /**
     * The cast throws ClassCastException if the host is not an AppCompatActivity; every later call
     * that needs the toolbar, resources, dialogs or Retrofit service uses this field.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
        UIUtils.initDisplayMetrics(context, context.getWindowManager(), false);
    }

    /**
     * RecyclerView of the page bound in onPageSelected; onTabReselected scrolls it back to the
     * top.
     */
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params in the XML are not applied
        // against the container.
        View layout = inflater.inflate(R.layout.fragment_home, null);
        initViews(layout);
        return layout;
    }

    /**
     * Binds the views and their listeners; the toolbar becomes the activity's support action bar,
     * which requires activity to be set in onAttach first.
     */
    private void initViews(View layout) {
        toolbar = (Toolbar) layout.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.transparent);
        // 与toolbar绑定
        toolbar.setOnClickListener(this);
        // setElevation exists only from API 21, so older versions keep the default toolbar look.
        if (Build.VERSION.SDK_INT >= 21) {
            toolbar.setElevation(0);
        }

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        infoTv = (TextView) layout.findViewById(R.id.infoTv);
        tabRe = (RelativeLayout) layout.findViewById(R.id.tabRe);
        appBarLayout = (AppBarLayout) layout.findViewById(R.id.appBarLayout);
        appBarLayout.addOnOffsetChangedListener(this);
        rightBtn = (ImageView) layout.findViewById(R.id.rightBtn);
        rightBtn.setOnClickListener(this);
        coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinatorLayout);
        mViewPager = (ViewPager) layout.findViewById(R.id.viewpager1);
        //预加载 避免左右滑动时加载
        mViewPager.setOffscreenPageLimit(3);
        mylayout = (DealViewPagerLayout) layout.findViewById(R.id.mylayout);
        mylayout.setChild_viewpager(mViewPager);

        mAdapter = new HomeFragmentPagerAdapter(activity.getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The listener keeps the shared selection state (currentType, currentTopicId,
        // mCurrentFragment, viewPagerPrePosition) in line with the page shown.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 sends the Umeng event "sy-gz", page 1 sends none and every later page
                // sends "sy-qz".
                if (position == 0)
                    MobclickAgent.onEvent(activity, "sy-gz");
                else if (position != 1)
                    MobclickAgent.onEvent(activity, "sy-qz");
                L.d("video", "on Page Selected. position:" + position);
                // Highlights the selected entry's topic id in the grid, which exists only after
                // the popup has been opened once.
                if (dynamicGridAdapter != null)
                    dynamicGridAdapter.setCurrentShowId(subTitles.get(position).getTopicId());

                //处理上一个Fragment滑动引起的问题
                Fragment preFragment = mAdapter.getItem(viewPagerPrePosition);
                // The page at viewPagerPrePosition is told it left the screen before the new page
                // is bound; the cast expects every adapter page to be a BaseSwipeRefreshFragment.
                L.e("viewPagerPrePosition: " + viewPagerPrePosition);
                ((BaseSwipeRefreshFragment) preFragment).onFragmentScrollOutOfScreen();
                // Updated before bindFloatingButtons, which reads both fields to pick the icon
                // set.
                currentType = subTitles.get(position).getType();
                currentTopicId = subTitles.get(position).getTopicId();
                BaseSwipeRefreshFragment fragment = (BaseSwipeRefreshFragment) mAdapter.getItem(position);
                RecyclerView recyclerView = fragment.getRecycleView();
                // A page whose view is not created yet has no RecyclerView; then nothing is bound
                // and viewPagerPrePosition stays on the old page.
                if (recyclerView != null) {
                    mCurrentFragment = fragment;
                    mRecyclerView = recyclerView;
                    bindFloatingButtons();

                    fragment.onFragmentSelected();
                    viewPagerPrePosition = position;

                    // Moving away to a non-vote page while the vote guide is shown posts the
                    // string that hides it and records it as seen.
                    if (isShowingVoteGuide && currentType != 2) {
                        EventBus.getDefault().post("theme_downmotionevent");
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Collapses the floating buttons as soon as the user starts dragging the pager.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    collapseFloatingButtons();
                }
            }
        });

        tabLayout = (TabLayout) layout.findViewById(R.id.tabs);
        // Builds tabs from the adapter's current pages; initTabLayout repeats this after each data
        // change.
        tabLayout.setupWithViewPager(mViewPager);

        changeCircle = (ImageView) layout.findViewById(R.id.changeCircle);
        changeCircle.setOnClickListener(this);
        covor = (ImageView) layout.findViewById(R.id.covor);
        progressBar = (ProgressBar) layout.findViewById(R.id.publish_upload_progressBar);

        // Must run before any page is selected, because bindFloatingButtons uses iconsLayout.
        initFloatingButton(layout);
        voteGuide = (ImageView) layout.findViewById(R.id.voteGuide);
    }

    /**
     * Every icon click is sent to onClickPublish and also hides a vote guide that is on screen.
     */
    private void initFloatingButton(View root) {
        iconsLayout = (FloatView) root.findViewById(R.id.icons);
        iconsLayout.setIconsClickListener(new FloatView.FloatInterface() {
            @Override
            public void onClickIcon(int type) {
                onClickPublish(type);
                if (isShowingVoteGuide) {
                    EventBus.getDefault().post("theme_downmotionevent");
                }

            }
        });
        iconsLayout.setDragger(false);
    }


    /**
     * Nothing opens while YXQApplication reports that a publish is still in progress. Otherwise
     * types 1 to 3 open a PublishInputDialog of that type and type 4 a PublishVoteDialog, each for
     * getNowTopicID. All types need a login, and types 1 to 3 also need checkWomanDynamic. The
     * "sy-ft" event is sent for every type, even when the login check fails.
     */
    private void onClickPublish(int actionType) {
        if (!YXQApplication.getInstance().canPublish()) {
            ToastUtil.show(getContext(), R.string.publish_is_sending, Toast.LENGTH_SHORT);

        } else {
            switch (actionType) {
                case 1:
                    // When not logged in, checkLogin starts the login screen with this key;
                    // onEventMainThread maps the same key to publishTypeAfterLoginType so
                    // publishAfterLogin can reopen the dialog.
                    if (checkLogin("publish_picture_check_login")) {
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            // Kept in a static field so onEvent can dismiss it when
                            // "action_close_record_tool" arrives.
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 1, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();

                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 2:
                    if (checkLogin("publish_video_check_login")) {
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 2, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();
                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 3:
                    if (checkLogin("publish_text_check_login")) {
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 3, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();
                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case 4:
                    // The vote dialog skips the checkWomanDynamic check that the other three types
                    // pass through.
                    if (checkLogin("publish_vote_check_login")) {
                        EventBus.getDefault().post("publish_button_clicked");
                        YXQApplication.sPublishVoteDialog = new PublishVoteDialog(activity, progressBar, getNowTopicID());
                        YXQApplication.sPublishVoteDialog.show();
                    }
                    break;
                default:
                    break;
            }
            MobclickAgent.onEvent(activity, "sy-ft");
        }
    }

    /**
     * 验证登录情况 不满足则跳转登录界面
     *
     * @param type
     */
    private boolean checkLogin(String type) {
        boolean result = true;
        if (!UserUtil.isLogin()) {
            GoPageUtil.jumpToLogin(activity, type);
            result = false;
        }
        return result;
    }

    /**
     * 验证针对女性动态隐藏的动态是否可以发送
     */
    private boolean checkWomanDynamic() {
        // Returns false only when currentTopicId is 2 and UserUtil.getGenderCode() is not 0; for
        // example topic 2 with code 1 gives false, and topic 57 with any code gives true.
        boolean result = true;
        if (getCurrentTopicId() == 2) {
            if (UserUtil.getGenderCode() != 0) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Static, so other classes read the topic of the page last bound in onPageSelected.
     */
    public static int getCurrentTopicId() {
        return currentTopicId;
    }

    private static int currentTopicId;

    private static int currentTopicIdBeforeLogin;
    /**
     * 当前是哪种类型，主要用于控制悬浮按钮的行为
     */
    private int currentType;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        L.d("onActivityCreated");
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initData();
        initShowLocalData();
    }

    private void initShowLocalData() {
        // Shows the cached HomeDataHolder.data right away, behind the two fixed entries, before
        // any network load.
        allTitles.clear();
        initFineAndFocus();
        if (HomeDataHolder.data != null && HomeDataHolder.data.size() > 0) {
            //本地存储的圈子数据
            allTitles.addAll(HomeDataHolder.data);
        }
        resetSubtitles();
        refreshView();

        // The tab strip is made visible 150 ms later, after the rebuild posted by setupViews (10
        // ms) has run.
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.VISIBLE);
            }
        }, 150L);
    }

    /**
     * 同步更新圈子数据（三种情况：未登录 已登录无圈 已登录有圈)
     */
    private void getCircleData() {
        // With a network, a positive member id loads the user's own list and any other id loads
        // the default list; without a network, getLocalData reads the stored rows.
        if (DeviceUtils.CheckNetwork(activity)) {
            if (UserUtil.getMemberId() > 0) {//已登录
                getUserServerCircleData();
            } else {
                getDefaultServerCircleData();
            }
        } else {
            getLocalData();
        }

    }

    private void getDefaultServerCircleData() {
        // Return code "100" counts as success: it marks HomeDataHolder as loaded and processes the
        // result; any other code uses the stored rows; a failure callback changes nothing, so the
        // current tabs stay.
        RetrofitFactory.getService(activity).getDefaultTopicList(new Callback<HomeCircleEntity>() {
            @Override
            public void success(HomeCircleEntity data, Response response) {
                if (data.getRetCode().equals("100")) {
                    HomeDataHolder.ifHasGetDataSuccess = true;
                    dealDefaultCircleData(data);
                } else {
                    getDefaultLocalCircleData();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }

    private void getUserServerCircleData() {
        // An empty result for a logged-in user falls back to the default server list; any code
        // other than "100", or a failure callback, uses the rows stored for this member.
        RetrofitFactory.getService(activity).getMyCircleList(UserUtil.getMemberId(), new Callback<MyCircleResponse>() {
            @Override
            public void success(MyCircleResponse data, Response response) {
                if (data.getRetCode().equals("100")) {
                    HomeDataHolder.ifHasGetDataSuccess = true;
                    if (data.getResult() != null && data.getResult().size() > 0) {
                        dealMyCircleData(data);
                    } else {
                        L.e("用户未加入圈子，获取默认圈子列表");
                        getDefaultServerCircleData();
                    }
                } else {
                    getUserLocalCircleData();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                getUserLocalCircleData();
            }
        });
    }

    @Background
    void dealMyCircleData(MyCircleResponse data) {
        if (data.getResult() != null && data.getResult().size() > 0) {
            DealDataUtils.dealData(data.getResult());
            allTitles.clear();
            initFineAndFocus();
            // After DealDataUtils.dealData, every stored ChannelItem row is read back sorted by
            // orderId ascending and copied with its title passed through UserUtil.dealCircleTitle
            // and the current member id set.
            List<ChannelItem> items1 = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
            // With no stored rows, allTitles keeps only the two fixed entries and the view is not
            // refreshed.
            if (items1.size() > 0) {
                List<ChannelItem> newArray = new ArrayList<>();
                for (ChannelItem item : items1) {
                    ChannelItem newItem = new ChannelItem();
                    newItem.setTitle(UserUtil.dealCircleTitle(item.getTitle()));
                    newItem.setTopicId(item.getTopicId());
                    newItem.setLoginMemberId(UserUtil.getMemberId());
                    newItem.setOrderId(item.getOrderId());
                    newItem.setType(item.getType());
                    newArray.add(newItem);
                }

                allTitles.addAll(newArray);
                resetSubtitles();
                refreshView();
            }
        }
    }

    @Background
    void getLocalData() {
        L.e("getLocalData");
        // Same split as getCircleData: a positive member id reads that member's rows, any other id
        // reads every stored row.
        if (UserUtil.getMemberId() > 0) {
            getUserLocalCircleData();
        } else {
            getDefaultLocalCircleData();
        }
    }

    private void getDefaultLocalCircleData() {
        L.e("getDefaultLocalCircleData");
        try {
            // Reads every stored row, with no member filter, sorted by orderId;
            // HomeDataHolder.dealCircleTitle then processes the titles in allTitles. An exception
            // is only printed, leaving allTitles as it was when it was thrown.
            List<ChannelItem> data = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
            allTitles.clear();
            initFineAndFocus();
            allTitles.addAll(data);
            HomeDataHolder.dealCircleTitle(allTitles);
            resetSubtitles();
            refreshView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getUserLocalCircleData() {
        L.e("getUserLocalCircleData");
        try {
            // Only rows saved for the current member id; when none exist, allTitles and the view
            // are left as they are.
            List<ChannelItem> data = ChannelItem.find(ChannelItem.class, "loginMemberId = ?", String.valueOf(UserUtil.getMemberId()));
            if (data != null && data.size() > 0) {
                List<ChannelItem> newArray = new ArrayList<>();
                for (ChannelItem item : data) {
                    ChannelItem newItem = new ChannelItem();
                    newItem.setTitle(UserUtil.dealCircleTitle(item.getTitle()));
                    newItem.setTopicId(item.getTopicId());
                    newItem.setLoginMemberId(UserUtil.getMemberId());
                    newItem.setOrderId(item.getOrderId());
                    newItem.setType(item.getType());
                    newArray.add(newItem);
                }

                allTitles.clear();
                initFineAndFocus();
                allTitles.addAll(newArray);
                resetSubtitles();
                refreshView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Background
    void dealDefaultCircleData(HomeCircleEntity data) {
        // Same flow as dealMyCircleData, but the stored rows go into allTitles directly and their
        // titles are handled by HomeDataHolder.dealCircleTitle.
        if (data != null && data.getResult().size() > 0) {
            DealDataUtils.dealData(data.getResult());
            allTitles.clear();
            initFineAndFocus();
            List<ChannelItem> items1 = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
            allTitles.addAll(items1);
            HomeDataHolder.dealCircleTitle(allTitles);
            resetSubtitles();
            refreshView();
        }
    }

    @UiThread
    void refreshView() {
        if (dynamicGridAdapter != null)
            dynamicGridAdapter.set(allTitles);
        setupViews();

        if (ifReselectCircle && allTitles.size() > 0) {
            if (ifReselectCircle) {
                ifReselectCircle = false;
            }
            dealResectCircle();
        } else {
            doRelectCircle(1, 300);
        }
    }

    @UiThread
    void doRelectCircle(final int position, int delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(position, false);

                tabLayout.setScrollPosition(position, 0f, true);
            }
        }, delayTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        //轻微滚动ViewPager
        mViewPager.scrollBy(1, 0);
    }

    @UiThread
    void publishAfterLogin(int delayTime) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int type = publishTypeAfterLoginType;
                publishTypeAfterLoginType = 0;
                switch (type) {
                    case 1:
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 1, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();

                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 2:
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 2, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();
                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 3:
                        if (checkWomanDynamic()) {
                            EventBus.getDefault().post("publish_button_clicked");
                            YXQApplication.sPublishDialog = new PublishInputDialog(activity, 3, progressBar, getNowTopicID());
                            YXQApplication.sPublishDialog.show();
                        } else {
                            ToastUtil.show(getContext(), R.string.publish_only_women_can_send, Toast.LENGTH_SHORT);
                        }
                        break;
                    case 4:
                        EventBus.getDefault().post("publish_button_clicked");
                        YXQApplication.sPublishVoteDialog = new PublishVoteDialog(activity, progressBar, getNowTopicID());
                        YXQApplication.sPublishVoteDialog.show();
                        break;
                }
            }
        }, delayTime);
    }

    @Background
    void dealResectCircle() {
        int position = -1;
        for (int i = 0; i < allTitles.size(); i++) {
            ChannelItem item = allTitles.get(i);
            if (item.getTopicId() - reselectCircleId == 0) {
                position = i;
                break;
            }
        }
        if (position > -1) {
            doRelectCircle(position, 350);
            publishAfterLogin(1000);
        } else {
            publishTypeAfterLoginType = 0;
            doRelectCircle(1, 300);
        }
    }

    private void initFineAndFocus() {
        // Adds the entries with topic ids -10 and -1 and orderId -2 and -1, ahead of the stored
        // rows, whose orderId starts at 0. initFragment hard-wires page 1 to ChosenFragment_, the
        // grid keeps the first two positions fixed (limit 2), and bindFloatingButtons treats both
        // ids apart.
        ChannelItem cItem = new ChannelItem();
        cItem.setTopicId(-10);
        cItem.setTitle("关注");
        cItem.setOrderId(-2);
        cItem.setSelected(0);
        allTitles.add(cItem);

        ChannelItem cItem1 = new ChannelItem();
        cItem1.setTopicId(-1);
        cItem1.setTitle("精选");
        cItem1.setOrderId(-1);
        cItem1.setSelected(0);
        allTitles.add(cItem1);
    }

    private void resetSubtitles() {
        // subTitles is kept as a separate list filled from allTitles, so the tabs and pages change
        // only when this is called.
        subTitles.clear();
        subTitles.addAll(allTitles);
    }

    private void initData() {
        // The preference defaults mean that, on a fresh install, every guide is still to be shown.
        ifShowedGuide = (Boolean) SPUtils.get(activity, "if_showed_publish_guide", Boolean.valueOf(false));
        ifShowedCircleGuide = (Boolean) SPUtils.get(activity, "if_showed_before_publish_guide", Boolean.valueOf(false));
        ifShowCircleGuide = (Boolean) SPUtils.get(activity, "if_show_homecircle_guide", Boolean.valueOf(true));
        ifShowedVoteGuide = (Boolean) SPUtils.get(activity, "if_show_homevote_guide", Boolean.valueOf(false));

        // Pixel height of the toolbar, used by onOffsetChanged to turn the scroll offset into a
        // fraction.
        toolbarHeight = (int) activity.getResources().getDimension(R.dimen.common_head_height);
        L.d("toolbarHeight : " + toolbarHeight);
        subTitles.clear();
    }

    private void initDynamicGv() {
        // Grid built on subTitles; limit 2 on both the adapter and the view keeps positions 0 and
        // 1 out of edit mode.
        dynamicGridAdapter = new DynamicGridAdapter(activity, subTitles, 3);

        dynamicGridAdapter.setLimit(2);
        dynamicGridAdapter.setCurrentShowId(subTitles.get(mViewPager.getCurrentItem()).getTopicId());
        dynamicGridView.setAdapter(dynamicGridAdapter);
        dynamicGridView.setLimit(2);
        dynamicGridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // After a drop, edit mode ends; 300 ms later dealHideCircles(false) stores the new
                // order while the popup stays open, and 50 ms after that the pager jumps to the
                // returned position.
                dynamicGridView.stopEditMode();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        final int position = dealHideCircles(false);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mViewPager.setCurrentItem(position, false);
                                // For position 0 the tab texts are set here directly, with the
                                // same sizes and colours as onTabSelected and onTabUnselected use:
                                // 17 sp black for tab 0, 15 sp txt_585858 for the rest.
                                if (position == 0) {
                                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                        View view = tabLayout.getTabAt(i).getCustomView();
                                        if (view != null) {
                                            TextView tv = (TextView) view.findViewById(R.id.titleTv);
                                            if (i == 0) {
                                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                                                tv.setTextColor(activity.getResources().getColor(R.color.black));
                                            } else {
                                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                                                tv.setTextColor(activity.getResources().getColor(R.color.txt_585858));
                                            }
                                        }
                                    }
                                }
                            }
                        }, 50);
                    }
                }, 300);
            }
        });

        dynamicGridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                L.d("drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Any change of position in a drag marks the order as changed, so the next
                // dealHideCircles call saves it.
                ifChanged = true;
            }
        });

        dynamicGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions at or past the limit (2) start edit mode; returning true consumes
                // the long press in every case.
                if (position >= dynamicGridView.getLimit()) {
                    dynamicGridView.startEditMode(position);
                }
                return true;
            }
        });

        dynamicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Closes the popup and saves a pending reorder first, then selects the tapped
                // index 50 ms later, which by then matches the rebuilt subTitles.
                dealHideCircles(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(position);
                    }
                }, 50L);

                MobclickAgent.onEvent(activity, "sy-xlcd-tab");
            }
        });
    }

    public void setupViews() {
        // The try/catch covers only the postDelayed call; exceptions thrown inside run() are not
        // caught here.
        try {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Pages are rebuilt before the tabs, so initTabLayout gets one tab for each
                    // new page.
                    setChangelView();

                    initTabLayout();
                }
            }, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initTabLayout() {
        // Re-links the tabs to the pager after the adapter changes. The touch listener only
        // records positions and makes L calls, and it returns false so the strip still scrolls.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                L.e("tabLayout onTouch");
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mPosY = (int) event.getY();
                }

                if (MotionEvent.ACTION_MOVE == event.getAction()) {
                    mCurrentPosY = (int) event.getY() - mPosY;
                    mPosY = (int) event.getY();

                    int scrollX = view.getScrollX();
                    int width = view.getWidth();
                    int scrollViewMeasuredWidth = tabLayout.getChildAt(0).getMeasuredWidth();
                    if (scrollX == 0) {
                        L.d("滑动到了顶端 view.getScrollX()=" + scrollX);
                    }
                    // True when the strip is scrolled to its right end: width 1080, content 1600,
                    // scrollX 520 gives 520 + 1080 = 1600.
                    if (scrollX + width == scrollViewMeasuredWidth) {
                        L.d("滑动到了底部 scrollX=" + scrollX);
                        L.d("滑动到了底部 width=" + width);
                        L.d("滑动到了底部 scrollViewMeasuredWidth=" + scrollViewMeasuredWidth);
                    }
                }
                return false;
            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                L.e("onTabSelected");
                // Styles the new tab 17 sp black; the listener also moves the pager when the tab
                // and the current page differ.
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(R.id.titleTv);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    tv.setTextColor(activity.getResources().getColor(R.color.black));
                }
                if (mViewPager.getCurrentItem() - tab.getPosition() != 0) {
                    mViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                L.e("onTabUnselected");
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv = (TextView) view.findViewById(R.id.titleTv);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    tv.setTextColor(activity.getResources().getColor(R.color.txt_585858));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                L.e("onTabReselected");
                // Tapping the current tab again scrolls its list to the top and starts a refresh,
                // unless the first fully visible item is already 0. A list far down first jumps to
                // item 9 (17 for ChosenFragment), so the smooth scroll 50 ms later covers at most
                // that many rows; for example at item 120 it jumps to 9 and then glides to 0.
                if (tab.getPosition() < mAdapter.getCount()) {
                    BaseSwipeRefreshFragment fragment = (BaseSwipeRefreshFragment) mAdapter.getItem(tab.getPosition());
                    if (fragment == null) {
                        return;
                    }
                    if (mRecyclerView != null) {
                        if (fragment.getFirstCompleteVisiblePosition() != 0) {
                            // For FavorFragment and ThemeFragment pages the list and refresh calls
                            // go through mRecyclerView and mCurrentFragment, which belong to the
                            // selected page, that is, the reselected tab.
                            if (fragment instanceof FavorFragment) {
                                final FavorFragment favorFragment = (FavorFragment) fragment;
                                if (mRecyclerView.getAdapter().getItemCount() > 9 && favorFragment.getFirstVisiblePosition() > 9) {
                                    mRecyclerView.scrollToPosition(9);
                                }
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.smoothScrollToPosition(0);
                                        mCurrentFragment.showRefresh();
                                        mCurrentFragment.onRefreshStarted();
                                    }
                                }, 50);
                            } else if (fragment instanceof ThemeFragment) {
                                final ThemeFragment favorFragment = (ThemeFragment) fragment;
                                if (mRecyclerView.getAdapter().getItemCount() > 9 && favorFragment.getFirstVisiblePosition() > 9) {
                                    mRecyclerView.scrollToPosition(9);
                                }
                                mRecyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecyclerView.smoothScrollToPosition(0);
                                        mCurrentFragment.showRefresh();
                                        mCurrentFragment.onRefreshStarted();
                                    }
                                }, 50);
                            } else if (fragment instanceof ChosenFragment) {
                                final ChosenFragment chosenFragment = (ChosenFragment) fragment;
                                final RecyclerView recyclerView = chosenFragment.getRecycleView();
                                if (recyclerView.getAdapter().getItemCount() > 18 && chosenFragment.getFirstVisiblePosition() > 17) {
                                    recyclerView.scrollToPosition(17);
                                }
                                recyclerView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        recyclerView.smoothScrollToPosition(0);
                                        chosenFragment.showRefresh();
                                        chosenFragment.onRefreshStarted();
                                    }
                                }, 50);
                            }
                        }
                    }

                }
            }
        });
        // One custom tab view per subTitles entry; getTabAt(i) relies on setupWithViewPager having
        // created at least that many tabs.
        for (int i = 0; i < subTitles.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
    }

    public View getTabView(int position) {
        // Inflated with a null parent; only titleTv is filled, and the selection listeners change
        // its size and colour later.
        View view = LayoutInflater.from(activity).inflate(R.layout.tab_item, null);
        TextView tv = (TextView) view.findViewById(R.id.titleTv);
        tv.setText(subTitles.get(position).getTitle());
        return view;
    }

    public void setChangelView() {
        initFragment();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Builds one page per subTitles entry: index 1 is always ChosenFragment_, an entry of type
        // 2 gets ThemeFragment_ for its topic id, and any other entry gets FavorFragment_ with its
        // id and title plus a reference back here. For example, types [0, 0, 2, 0] give Favor,
        // Chosen, Theme, Favor. The adapter then receives both lists, and the first-run guide is
        // checked.
        L.e("dev", "HomeFragment initFragment");
        fragments.clear();
        for (int i = 0; i < subTitles.size(); i++) {
            Fragment fg;
            if (i == 1) {
                fg = new ChosenFragment_();
            } else {
                if (subTitles.get(i).getType() == 2) {
                    fg = ThemeFragment_.newInstance(subTitles.get(i).getTopicId(), true);
                } else {
                    fg = FavorFragment_.newInstance(subTitles.get(i).getTopicId(), subTitles.get(i).getTitle());
                    ((FavorFragment) fg).setHomeFragment(this);
                }
            }
            fragments.add(fg);
        }
        mAdapter.setFragments(fragments, subTitles);
        showTips();
    }

    private void showTips() {
        // Shown on each rebuild until it is dismissed once: full screen, right-aligned,
        // translucent status bar; Back closes it but a touch outside does not. Dismissal saves the
        // flag and posts "hide_home_guide".
        if (!ifShowedCircleGuide) {
            BeforePublishGuideDialog dialog = new BeforePublishGuideDialog(getActivity(), UIUtils.getWidth());
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialogWindow.setGravity(Gravity.RIGHT);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ifShowedCircleGuide = true;
                    SPUtils.put(getActivity(), "if_showed_before_publish_guide", Boolean.valueOf(true));
                    EventBus.getDefault().post("hide_home_guide");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == changeCircle) {
            if (showPop) {
                hideCircles();
            } else {
                showCirclesPopWindow();
            }
        } else if (v == rightBtn) {
            if (showPop) {
                hideCircles();
            }
            MobclickAgent.onEvent(activity, "sy-hd");
            // Only the first PromotionUtils entry is used; a missing URL or an empty list opens
            // HtmlActivity with an empty "hybrid_url". After a launch the icon returns to
            // icon_home_activity, the state without the new-promotion mark.
            if (PromotionUtils.promotions.size() > 0) {
                Promotion promotion = PromotionUtils.promotions.get(0);
                if (TextUtils.isEmpty(promotion.getUrl())) {
                    openEmptyHybridActivity();

                } else {
                    Intent intent = new Intent(activity, HtmlActivity.class);
                    intent.putExtra("hybrid_url", promotion.getUrl());
                    intent.putExtra("hybrid_title", promotion.getTitle());
                    intent.putExtra("hybrid_promotion", promotion);
                    activity.startActivity(intent);
                    rightBtn.setImageResource(R.mipmap.icon_home_activity);
                }
            } else {
                openEmptyHybridActivity();
            }
        } else if (v == toolbar) {
            if (showPop) {
                hideCircles();
            }
        }
    }

    private void openEmptyHybridActivity() {
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra("hybrid_url", "");
        activity.startActivity(intent);
        rightBtn.setImageResource(R.mipmap.icon_home_activity);
    }

    private void showCirclesPopWindow() {
        // Does nothing until allTitles has entries. While the popup is open the tab strip is
        // invisible and infoTv and the up arrow take its place.
        if (allTitles == null || allTitles.size() == 0) {
            return;
        }
        MobclickAgent.onEvent(activity, "sy-xljt");
        tabLayout.setVisibility(View.INVISIBLE);
        tabRe.setBackgroundColor(activity.getResources().getColor(R.color.bg_f8f8f8));
        infoTv.setVisibility(View.VISIBLE);
        changeCircle.setImageResource(R.mipmap.icon_arrow_up_black);
        covor.setVisibility(View.GONE);
        // The grid and popup are created once; the dismiss listener clears showPop and restores
        // the header through hideCircles, whose own dismiss call is skipped because the popup is
        // no longer showing.
        if (popupWindow == null) {
            L.e("popupWindow == null");
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_changecircles, null);
            dynamicGridView = (DynamicGridView) view.findViewById(R.id.dynamicGridView);
            initDynamicGv();
            // The adapter starts on subTitles and is then given allTitles, so it shows the current
            // full list.
            dynamicGridAdapter.set(allTitles);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    showPop = false;
                    tabRe.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    dynamicGridView.clearAnimation();
                    hideCircles();
                }
            });
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background drawable is what lets outside touches and Back close a PopupWindow
        // on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.home_circles_animstyle);
        popupWindow.showAsDropDown(tabRe);
        // The grid fades in over 200 ms, starting 200 ms after the popup opens.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator anim00 = ObjectAnimator.ofFloat(dynamicGridView, "alpha", 0f, 1f);
                anim00.setDuration(200);
                anim00.start();
            }
        }, 200);
        showPop = true;
        // The circle guide appears at most once per install: the flag is cleared and persisted as
        // false before the dialog is shown 200 ms later.
        if (ifShowCircleGuide) {
            ifShowCircleGuide = false;
            final CircleGuideDialog dialog = new CircleGuideDialog(activity, ifToolbarShowing);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            SPUtils.put(activity, "if_show_homecircle_guide", Boolean.valueOf(false));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.show();
                }
            }, 200);
        }
    }

    private int dealHideCircles(boolean ifHide) {
        // Closes the popup if asked. When the grid order changed, allTitles is rebuilt from the
        // grid items, the new order is stored, and the tabs and pages are rebuilt. Returns the new
        // index of currentTopicId; an index of 0 or no match falls back to viewPagerPrePosition.
        // For example, order [-10, -1, 57, 12] with currentTopicId 12 returns 3.
        if (ifHide) {
            hideCircles();
        }
        int newPosition = -1;
        if (ifChanged) {
            ifChanged = false;
            allTitles.clear();
            if (UserUtil.getMemberId() > 0) {
                // A logged-in member's rows are deleted and saved again as fresh copies; dItems1
                // is only passed on through JsonUtil to L.
                ChannelItem.deleteAll(ChannelItem.class, "loginMemberId = ?", String.valueOf(UserUtil.getMemberId()));
                List<ChannelItem> dItems1 = ChannelItem.listAll(ChannelItem.class);
                L.e("清除后的圈子列表：" + JsonUtil.jsonFromObject(dItems1));
                for (int i = 0; i < dynamicGridAdapter.getItems().size(); i++) {
                    ChannelItem item = (ChannelItem) dynamicGridAdapter.getItems().get(i);
                    allTitles.add(item);
                    // The two fixed entries are never stored; later items get orderId i - 2, so
                    // the item at index 2 is saved with orderId 0 and the stored order starts at
                    // 0.
                    if (i > 1) {
                        L.e("保存圈子信息：" + JsonUtil.jsonFromObject(item));
                        ChannelItem uItem = new ChannelItem();
                        uItem.setOrderId(i - 2);
                        uItem.setTitle(item.getTitle());
                        uItem.setTopicId(item.getTopicId());
                        uItem.setType(item.getType());
                        uItem.setLoginMemberId(UserUtil.getMemberId());
                        uItem.save();
                    }
                    if (currentTopicId - item.getTopicId() == 0) {
                        newPosition = i;
                    }
                }
                if (allTitles.size() > 0) {
                    resetSubtitles();
                }
                setupViews();

            } else {
                // Without a login, every ChannelItem row is deleted, whatever its member, and the
                // grid items themselves are saved with new orderIds.
                ChannelItem.deleteAll(ChannelItem.class);
                for (int i = 0; i < dynamicGridAdapter.getItems().size(); i++) {
                    ChannelItem item = (ChannelItem) dynamicGridAdapter.getItems().get(i);
                    allTitles.add(item);
                    if (i > 1) {
                        item.setOrderId(i - 2);
                        item.save();
                    }
                    if (currentTopicId - item.getTopicId() == 0) {
                        newPosition = i;
                    }
                }
                if (allTitles.size() > 0) {
                    resetSubtitles();
                }
                setupViews();
            }
        }
        // Index 0 is treated like "not found", so a reorder while the first fixed entry is current
        // keeps the last bound page.
        if (newPosition <= 0) {
            newPosition = viewPagerPrePosition;
        }
        return newPosition;
    }

    private void hideCircles() {
        // The grid fades out over 100 ms; once that time has passed, the tab strip, down arrow and
        // cover are restored and the popup is dismissed if it is still open.
        if (dynamicGridView != null) {
            ObjectAnimator anim00 = ObjectAnimator.ofFloat(dynamicGridView, "alpha", 1f, 0f);
            anim00.setDuration(100);
            anim00.start();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.setVisibility(View.VISIBLE);
                infoTv.setVisibility(View.GONE);
                changeCircle.setImageResource(R.mipmap.icon_arrow_down_black);
                showCovor();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 100);
    }

    private void showCircles() {
        infoTv.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.INVISIBLE);
        changeCircle.setImageResource(R.mipmap.icon_arrow_up_black);
    }

    private void showCovor() {
        // The cover is shown on every page but the last; with 5 entries and page 4 selected it
        // stays hidden.
        if (mViewPager.getCurrentItem() != subTitles.size() - 1) {
            covor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated, so the events stop reaching this
        // fragment once it is destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    public void onEvent(String data) {
        // greenrobot EventBus calls onEvent on the posting thread and onEventMainThread on the
        // main thread, so every String post reaches both methods.
        L.d("HomeFragment onEvent:" + data);
        if (data.equals("action_close_record_tool")) {
            if (YXQApplication.sPublishDialog != null) {
                YXQApplication.sPublishDialog.dismiss();
            }
            collapseFloatingButtons();
        }
    }

    public void onEvent(RefreshCircleModel model) {
        // Selecting the tab that is already current makes TabLayout call onTabReselected, which
        // scrolls that page to the top and refreshes it; the tab count check keeps getTabAt in
        // range.
        if (model != null && viewPagerPrePosition < tabLayout.getTabCount()) {
            TabLayout.Tab tb = tabLayout.getTabAt(viewPagerPrePosition);
            tb.select();
        }
    }

    public void onEventMainThread(String data) {
        // Dispatches the posted strings; an empty or null string is ignored.
        L.e("HomeFragment onEventMainThread: " + data);
        if (StringUtils.isEmpty(data)) {
            return;
        }
        if (data.equals("fragment_page_scrolled")) {
            collapseFloatingButtons();
        } else if (data.equals("publish_click_send")) {
            collapseFloatingButtons();
        } else if (data.equals("fragment_recycle_scrolling")) {
            setFtIconsInvisible(false);
            L.d("ftIcon", " fragment scrolling");
        } else if (data.equals("fragment_recycle_scroll_idle")) {
            showFloatingButtonsDelay();
            L.d("ftIcon", " fragment scroll idle");
        } else if (data.equals("login_success")) {
            // Remembers the page open at login before reloading, so refreshView restores it and
            // publishAfterLogin can run a pending action.
            ifReselectCircle = true;
            reselectCircleId = currentTopicId;
            getCircleData();
        } else if (data.equals("fragment_list_pull_complete")) {
            L.e("HomeFragment onEventMainThread: FRAGMENT_PULL_COMPLETE");
        } else if (data.equals("publish_text_check_login")) {
            publishTypeAfterLoginType = 3;
        } else if (data.equals("publish_picture_check_login")) {
            publishTypeAfterLoginType = 1;
        } else if (data.equals("publish_video_check_login")) {
            publishTypeAfterLoginType = 2;
        } else if (data.equals("publish_vote_check_login")) {
            publishTypeAfterLoginType = 4;
        } else if (data.equals("hide_home_circles")) {
            if (showPop) {
                hideCircles();
            }
        } else if (data.equals("main_tab_tapped")) {
            // Retries the circle load only until one server load has succeeded.
            if (!HomeDataHolder.ifHasGetDataSuccess) {
                getCircleData();
            }
        } else if (data.equals("has_new_promotion")) {
            rightBtn.setImageResource(R.mipmap.icon_home_activity_new);
        } else if (data.equals("no_new_promotion")) {
            rightBtn.setImageResource(R.mipmap.icon_home_activity);
        } else if (data.equals("attenioned_circle")) {//关注圈子
            getCircleData();
        } else if (data.equals("quite_circle")) {//取消关注
            getCircleData();
        } else if (data.equals("logout_success")) {
            getCircleData();
        } else if (data.equals("theme_downmotionevent")) {
            // Hides the vote guide and records it as seen, both in memory and in the stored
            // preference.
            voteGuide.setVisibility(View.GONE);
            isShowingVoteGuide = false;
            ifShowedVoteGuide = true;
            SPUtils.put(getActivity(), "if_show_homevote_guide", Boolean.valueOf(true));

        }
    }


    private void bindFloatingButtons() {
        // Vote pages (type 2) show the vote icons and, the first time, the vote guide. The two
        // fixed entries (-10 and -1) start with the icons hidden, and every other page shows the
        // normal icons.
        if (mCurrentFragment != null) {
            if (currentType == 2) {
                setFtIconsVisible(false);
                iconsLayout.changeFtIconForVote();
                iconsLayout.setOnClickForVote();
                showVoteGuide();
            } else {
                if (currentTopicId == -10 ||
                        currentTopicId == -1) {
                    iconsLayout.changeFtIconNormal();
                    setFtIconsInvisible(false);
                    iconsLayout.setOnClickForNormal();
                } else {
                    iconsLayout.changeFtIconNormal();
                    setFtIconsVisible(false);
                    iconsLayout.setOnClickForNormal();
                }
            }
        }
    }

    private void showVoteGuide() {
        // Fades in and scales from half size to full over 300 ms; the pivot at (1, 1) px makes it
        // grow from the top-left corner.
        if (!ifShowedVoteGuide) {
            isShowingVoteGuide = true;
            voteGuide.setVisibility(View.VISIBLE);
            voteGuide.setPivotX(1);
            voteGuide.setPivotY(1);
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator anim = ObjectAnimator.ofFloat(voteGuide, "alpha", 0f, 1f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(voteGuide, "scaleX", 0.5f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(voteGuide, "scaleY", 0.5f, 1f);
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(anim).with(scaleX).with(scaleY);
            animatorSet.start();
        }

    }


    private void collapseFloatingButtons() {
        iconsLayout.collapseFloatingButtons();
    }


    private void showFloatingButtonsDelay() {
        // The icons come back 100 ms after the list stops scrolling; both setFtIcons methods
        // remove this runnable first, so scrolling again within those 100 ms cancels it.
        mHandler.postDelayed(showFtIconsRunnable, 100L);
    }

    Runnable showFtIconsRunnable = new Runnable() {
        @Override
        public void run() {
            setFtIconsVisible(true);
        }
    };

    private void setFtIconsInvisible(boolean anim) {
        mHandler.removeCallbacks(showFtIconsRunnable);
        iconsLayout.setIconsInvisible(anim);
        L.d("ftIcon", " set icons invisible");
    }


    private void setFtIconsVisible(boolean anim) {
        mHandler.removeCallbacks(showFtIconsRunnable);
        iconsLayout.setVisibility(View.VISIBLE);
        iconsLayout.setIconsVisible(anim);
        L.d("ftIcon", " set icons visible");
    }

    /**
     * Index of the last page bound in onPageSelected; used to tell that page it left the screen,
     * as the fallback of dealHideCircles and by the RefreshCircleModel event.
     */
    int viewPagerPrePosition = 0;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        //保留两位小数后转化为float
        float c = (float) (Math.round((float) (-verticalOffset * 100) / toolbarHeight) / 100.0);
        if ((verticalOffset > 0 && sinceDirectionChange < 0) ||
                (verticalOffset < 0 && sinceDirectionChange > 0)) {
            sinceDirectionChange = 0;
        }

        sinceDirectionChange += verticalOffset;

        if (sinceDirectionChange > 0 && sinceDirectionChange - toolbarHeight <= 0) {
            ViewCompat.setY(appBarLayout, -getDecelerateY(c) * toolbarHeight);
        } else if ((sinceDirectionChange < 0 || toolbarHeight + sinceDirectionChange >= 0)) {
            ViewCompat.setY(appBarLayout, -getAccelerateY(c) * toolbarHeight);
        }

        // The flag changes only at the two ends, fully open (0) and fully collapsed
        // (-toolbarHeight); offsets in between leave it unchanged.
        if (verticalOffset == 0) {
            ifToolbarShowing = true;
        } else if (verticalOffset == -toolbarHeight) {
            ifToolbarShowing = false;
        }

    }

    /**
     * Default AccelerateInterpolator and DecelerateInterpolator: x*x and 1 - (1 - x)^2, so an
     * input of 0.5 maps to 0.25 and 0.75.
     */
    AccelerateInterpolator accelerate = new AccelerateInterpolator();
    DecelerateInterpolator decelerate = new DecelerateInterpolator();
    private static final Interpolator INTERPOLATOR = new FastOutSlowInInterpolator();

    private float getAccelerateY(float x) {
        return accelerate.getInterpolation(x);
    }

    private float getDecelerateY(float x) {
        return decelerate.getInterpolation(x);
    }

    private int getNowTopicID() {
        // Topic id of the page on screen, used as the target of every publish dialog; it depends
        // on subTitles having an entry at the pager's current index.
        return subTitles.get(mViewPager.getCurrentItem()).getTopicId();
    }

}
