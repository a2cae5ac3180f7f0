/*
 * Shows one member's home page. It has a profile header, follow and chat buttons, and a three-page
 * pager for game data, dynamic topics and circle. initData reads queryMemberId from the intent,
 * then either asks the server through Retrofit or, when offline or after a failed request,
 * rebuilds the profile from local tables on a background thread. Both paths end in setFragmentData
 * on the UI thread, which fills the header and builds the pager once. Fresh results are written
 * back by saveToDB, keyed by the queried member id, in the same layout loadCachedFromDB reads.
 * Follow state lives in attentionType, is changed locally after add or cancel requests succeed,
 * and is broadcast over EventBus; scrolling the current page slides the header up, fades in the
 * toolbar colour and passes the same offset to the other pages.
 */
package com.lordenix.android.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.UserHomeCircleFragment;
import com.lordenix.android.activities.fragments.UserHomeGameRoleFragment;
import com.lordenix.android.activities.fragments.UserHomeTopicFragment;
import com.lordenix.android.activities.fragments.UserHomeTopicFragment_;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.adapters.UserHomeStatePagerAdapter;
import com.lordenix.android.application.Constants;
import com.lordenix.android.models.AttentionItem;
import com.lordenix.android.models.DoAttention;
import com.lordenix.android.models.UserHomeEntity;
import com.lordenix.android.models.UserHomeGameDataEntity;
import com.lordenix.android.models.UserHomeGameDataHeroEntity;
import com.lordenix.android.models.UserHomeGameDataRecentEntity;
import com.lordenix.android.models.UserHomeGameDataTagEntity;
import com.lordenix.android.models.UserHomeGameDataTagGroupEntity;
import com.lordenix.android.models.request.AttentionRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.models.response.UserHomeResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.network.RetrofitService;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.observableScrollView.ObservableRecyclerView;
import com.lordenix.android.widgets.observableScrollView.ObservableScrollViewCallbacks;
import com.lordenix.android.widgets.observableScrollView.ScrollState;
import com.nineoldandroids.view.ViewHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Description：玩家主页
 */
@EActivity(R.layout.activity_user_home)
public class UserHomeActivity extends BaseActivity implements View.OnClickListener,ObservableScrollViewCallbacks {
    //邀请绑定，进入次数key
    private static final String USERHOME_ENTER_COUNT="userhome_enter_count";

    //关注状态：0未关注，1已关注，2被关注，3相互关注
    int attentionType = -1;
    /**
     * Stays -1 until initData reads the intent extra, and is also -1 when the extra is absent. It
     * keys every database query, every request and every fragment set up here.
     */
    int mQueryMemberId = -1;
    /**
     * Moved up by translateTab as the page scrolls. Its height minus the toolbar and tab heights
     * gives the largest allowed header offset.
     */
    @ViewById
    LinearLayout header;
    @ViewById  Toolbar toolbar;

    /**
     * Its tabs are added in initViewPager in the same order as mFragments and titleList, so tab
     * position equals page index.
     */
    @ViewById TabLayout uh_tab;
    @ViewById ViewPager uh_viewpager;
    /**
     * Page list handed to the pager adapter. It is filled once in the order game data, dynamic,
     * circle, which must match titleList and the tabs.
     */
    List<Fragment> mFragments;
    List<String>titleList;

    /**
     * Also used by onTabReselected, which scrolls this page's list back to the top whichever tab
     * is reselected.
     */
    UserHomeTopicFragment dynamicFragment;
    UserHomeCircleFragment circleFragment;

    /**
     * Toolbar colour at full opacity, read from title_bg in initData; translateTab blends it with
     * an alpha derived from the scroll offset.
     */
    int baseColor;

    @ViewById
    TextView detail_toolbarTitle;

    /**
     * True in the starting state whose icons setDarkMode sets. setToolBarColor calls setLightMode
     * when scrollY passes 50 while this is true, and setDarkMode when scrollY is back at 50 or
     * less while it is false, so each switch runs once per crossing.
     */
    private boolean lightMode = true;

    @ViewById RelativeLayout uh_header_layout;
    @ViewById ImageView uh_avater;
    @ViewById TextView uh_nickname;
    @ViewById ImageView uh_gender;
    @ViewById TextView uh_signature;
    @ViewById TextView uh_6_count;
    @ViewById TextView uh_fans_count;
    @ViewById TextView uh_attention;
    @ViewById TextView uh_attention_count;
    @ViewById TextView uh_chat;

    /**
     * Shown in initData and shared with the fragments. Fetch success, fetch failure and the cache
     * load each dismiss it.
     */
    Dialog loadingDialog;
    /**
     * Fetched in initData and fetched again after a login_success event; the game role fragment is
     * handed the new instance.
     */
    RetrofitService retrofitService;
    /**
     * Created on the first setFragmentData call; later calls give it the new entity and rerun its
     * initData instead of creating a new one.
     */
    UserHomeGameRoleFragment gameRoleFragment;
    /**
     * Stays null until the first setFragmentData call builds the pager. Its null check is what
     * keeps initViewPager from running twice.
     */
    UserHomeStatePagerAdapter statePagerAdapter;

    /**
     * A tap on follow or chat stores one of these in clickType so that, once a login_success event
     * arrives, onEventMainThread can rerun the action that needed a login.
     */
    protected static final int CLICK_TYPE_ATTENTION = 1;
    protected static final int CLICK_TYPE_CHAT=2;
    int clickType = -1;

    /**
     * Refreshed on each window focus gain, when the window has a laid-out decor view to measure.
     */
    int statusBarHeight = 0;

    //ViewPager是否正在滑动
    private boolean ifSubInScroll = false;

    /**
     * Set in initMemberInfo and passed to the chat screen as the target name.
     */
    String nickname;
    /**
     * Avatar URL sized for the header, built by StringUtils.getFormattedPicUrl; jumpToChat also
     * sends it as headerUrl.
     */
    String avaterUrlwithWH;
    /**
     * Unsized URL from StringUtils.getBlurPicUrl. It is the base for the blurred header background
     * and the image shown in the avatar dialog.
     */
    String avaterUrlnoWH;

    /**
     * True when the logged-in member id equals the queried one. The header then reads name,
     * avatar, gender and signature from UserUtil, and the chat button, follow button and menu are
     * hidden.
     */
    boolean isMyself;
    /**
     * Set only when viewing someone else whose first loaded profile has no game data;
     * initViewPager then opens on the dynamic page instead of offering the bind dialog.
     */
    boolean isDynamicFirst;
    /**
     * Copy of the stored count of bind-dialog showings, loaded and incremented in toastToBindGame.
     */
    int enterCount;

    /**
     * Runs after view injection. Registering with EventBus first makes sure login and logout
     * events are caught. mQueryMemberId and isMyself must be set before fetchMemberInfo or
     * loadCachedFromDB run, since both read them. The dialog is shown before the request so that
     * both data paths can dismiss it.
     */
    @AfterViews
    protected void initData() {
        EventBus.getDefault().register(this);
        setUserhomeToolbar();
        mQueryMemberId = getIntent().getIntExtra("queryMemberId", -1);
        L.d("mQueryMemberId = " + mQueryMemberId);
        isMyself=UserUtil.getMemberId()==mQueryMemberId;
        retrofitService = RetrofitFactory.getService(this);
        loadingDialog = ToolUtils.showProgressDialog(this, loadingDialog);
        baseColor = getResources().getColor(R.color.title_bg);
        initListener();
        if (DeviceUtils.CheckNetwork(this)) {
            // false turns off polling, so a 106 code is shown straight away with empty view type
            // 2.
            fetchMemberInfo(false);
        }else{
            // With no network the page is built only from what saveToDB stored earlier for this
            // member id.
            loadCachedFromDB();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Measured when focus is gained, because the visible display frame is only meaningful
            // once the window is laid out.
            statusBarHeight = getStatusBarHeight();
        }
    }

    /**
     * 设置titilebar布局
     */
    private void setUserhomeToolbar(){
        // Cleared so that only detail_toolbarTitle shows text, and only after setLightMode sets
        // it.
        toolbar.setTitle("");//不显示默认标题
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.userhome_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d("setNavigationOnClickListener");
                // The back arrow closes the page; setLightMode and setDarkMode later swap its
                // icon.
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    //个人资料
                    case R.id.userhome_menu_modidy_info:
                        L.d("uh_modify_data ");
                        // Records an analytics event for the edit-profile tap before opening the
                        // editor.
                        MobclickAgent.onEvent(UserHomeActivity.this, "grzy-bjzl");
                        Intent intent=new Intent(UserHomeActivity.this, ModifyUserInfoActivity_.class);
                        // Request code 888 is matched in onActivityResult, which uses the returned
                        // updateType to redraw the header or poll the server again.
                        startActivityForResult(intent, 888);
                        break;
                }
                // Returns true for every item, so any menu click counts as handled here.
                return true;
            }
        });
    }

    MenuItem mMenuItem;

    /**
     * 菜单显示前调用，非本人时清空菜单
     * @param menu
     * @return
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On another member's page the menu is cleared each time it is prepared, so the edit item
        // never shows. mMenuItem keeps the reference taken in onCreateOptionsMenu.
        if (!isMyself){
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.userhome_menu, menu);
        // Item 0 is the edit icon that setLightMode and setDarkMode recolour as the toolbar fades.
        mMenuItem=menu.getItem(0);
        return true;
    }

    @Override
    public void setImmerseLayout() {
        // From API 19 the status bar is made translucent so the header background can draw behind
        // it.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void initListener() {
        L.d("initListener");
        // The fans and following counts get the same listener again in initMemberInfo once data
        // arrives.
        uh_avater.setOnClickListener(this);
        uh_chat.setOnClickListener(this);
        uh_attention.setOnClickListener(this);
        uh_fans_count.setOnClickListener(this);
        uh_attention_count.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on a background thread. It rebuilds the profile from rows keyed by userhomeId: the home
     * row, the first game data row, the first recent row, tag rows grouped by extra (3 attack, 4
     * assist, 5 statistics) and hero rows, which is the layout saveToDB writes. With no home row
     * nothing is shown and only the dialog is dismissed.
     */
    @Background
    protected void loadCachedFromDB(){
        L.d("userhomeactivity loadCachedFromDB");
        List<UserHomeEntity>homeEntityList=
                UserHomeEntity.find(UserHomeEntity.class, "userhomeId = ?", String.valueOf(mQueryMemberId));
        if(!homeEntityList.isEmpty()){
            // saveToDB deletes before saving, so there is normally one row; the last one is used
            // if several exist.
            UserHomeEntity userHomeEntity=homeEntityList.get(homeEntityList.size()-1);
            List<UserHomeGameDataEntity>uhgdList=
                    UserHomeGameDataEntity.find(UserHomeGameDataEntity.class,"userhomeId = ?",String.valueOf(mQueryMemberId));
            if(!uhgdList.isEmpty()){
                UserHomeGameDataEntity uhgd=uhgdList.get(0);

                //设置区服数据
                if(isMyself){
                    // For one's own page, the cached server code and name are copied into user
                    // settings, as setUserInfo does for fresh data but without its positive-code
                    // and non-null checks.
                    UserUtil.setServerCode(uhgd.getServerCode());
                    UserUtil.setServerName(uhgd.getServerName());
                }
                List<UserHomeGameDataRecentEntity>uhgd_recentList=
                        UserHomeGameDataRecentEntity.find(UserHomeGameDataRecentEntity.class, "userhomeId = ?", String.valueOf(mQueryMemberId));
                if(!uhgd_recentList.isEmpty()){
                    uhgd.setRecent(uhgd_recentList.get(0));
                }


                // The group is attached even when all three lists are empty, so on this path the
                // game data's tag is never null.
                UserHomeGameDataTagGroupEntity groupEntity=new UserHomeGameDataTagGroupEntity();
                List<UserHomeGameDataTagEntity>uhgdt_attackList=
                        UserHomeGameDataTagEntity.find(UserHomeGameDataTagEntity.class,
                                "userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(3));
                if(!uhgdt_attackList.isEmpty()){
                    groupEntity.setAttack(uhgdt_attackList);
                }

                List<UserHomeGameDataTagEntity>uhgdt_assistList=
                        UserHomeGameDataTagEntity.find(UserHomeGameDataTagEntity.class,
                                "userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(4));
                if(!uhgdt_assistList.isEmpty()){
                    groupEntity.setAssist(uhgdt_assistList);
                }

                List<UserHomeGameDataTagEntity>uhgdt_statisticsList=
                        UserHomeGameDataTagEntity.find(UserHomeGameDataTagEntity.class,
                                "userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(5));
                if(!uhgdt_statisticsList.isEmpty()){
                    groupEntity.setStatistics(uhgdt_statisticsList);
                }
                uhgd.setTag(groupEntity);

                // Heroes were stamped with the member id in saveToDB, which is why this query by
                // userhomeId finds them.
                List<UserHomeGameDataHeroEntity>uhgdhList=
                        UserHomeGameDataHeroEntity.find(UserHomeGameDataHeroEntity.class,"userhomeId = ?", String.valueOf(mQueryMemberId));
                if(!uhgdhList.isEmpty()){
                    uhgd.setOftenUsedHero(uhgdhList);
                }

                userHomeEntity.setGameData(uhgd);
            }
            // Uses empty view type 3, the same as a normal server success with code 100.
            setFragmentData(userHomeEntity,3);
        }
        // Dismissed whether or not a cached home row was found.
        ToolUtils.dismissProgressDialog(loadingDialog);
    }

    /**
     * Runs on the UI thread and ends both data paths. The game role fragment is set up fully
     * before its first attach, while later calls from poll results or a profile refresh only push
     * the new entity and empty view type. The pager is built on the first call only, so
     * isDynamicFirst is decided from whichever data arrives first.
     */
    @UiThread
    protected void setFragmentData(UserHomeEntity userHomeEntity,int emptyViewType){
        L.d("setFragmentData userHomeEntity = "+userHomeEntity);
        initMemberInfo(userHomeEntity);
        if (gameRoleFragment == null) {
            gameRoleFragment = new UserHomeGameRoleFragment();
            gameRoleFragment.setRetrofitService(retrofitService);
            gameRoleFragment.setQueryMemberId(mQueryMemberId);
            gameRoleFragment.setLoadingDialog(loadingDialog);
            gameRoleFragment.setEmptyViewType(emptyViewType);
            gameRoleFragment.setUserHomeEntity(userHomeEntity);
        } else {
            gameRoleFragment.setEmptyViewType(emptyViewType);
            gameRoleFragment.setUserHomeEntity(userHomeEntity);
            gameRoleFragment.initData();
        }

        if(statePagerAdapter==null){
            // A null entity leaves isDynamicFirst false, so the pager opens on the data page.
            if(!isMyself&&userHomeEntity!=null&&userHomeEntity.getGameData()==null){
                isDynamicFirst=true;
            }
            initViewPager();
        }
    }

    /**
     * Fills the header. With null info it still runs for one's own page, drawing avatar, name,
     * gender and signature from UserUtil; onActivityResult depends on this after a profile edit.
     * Follow state, counts and buttons need info and are skipped in that case. For someone else's
     * page with null info nothing changes.
     */
    protected void initMemberInfo(UserHomeEntity info) {
        L.d("initMemberInfo");
        if (info != null || isMyself) {
            // The avatar is requested as a square of 35 * 2 + 4 = 74 dp, converted to pixels for
            // this device.
            int widthorheigh = ToolUtils.dip2px(this, 35 * 2 + 4);
            String headUrl = isMyself?UserUtil.getHeaderUrl():info.getHeaderUrl();

            //设置背景图片
            avaterUrlnoWH = StringUtils.getBlurPicUrl(headUrl);
            L.d("avaterUrlnoWH = " + avaterUrlnoWH);
            if (headUrl !=null&&!headUrl.contains("http://")) {
                Glide.with(getApplicationContext()).load(avaterUrlnoWH + "/blur/50x120").into(new ViewTarget<RelativeLayout, GlideDrawable>(uh_header_layout) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> anim) {
                        // Glide can deliver after the page is closing; the callback stops then
                        // instead of touching the header.
                        if(UserHomeActivity.this==null||UserHomeActivity.this.isFinishing()){
                            return;
                        }
                        L.d("onResourceReady");
                        RelativeLayout view = getView();
                        // setBackground exists from API 16; older versions use
                        // setBackgroundDrawable.
                        if (android.os.Build.VERSION.SDK_INT >= 16){
                            view.setBackground(resource);
                        }else{
                            view.setBackgroundDrawable(resource);
                        }
                    }
                });
            }else{
                uh_header_layout.setBackgroundResource(R.mipmap.userhome_default_header_background);
            }

            avaterUrlwithWH = StringUtils.getFormattedPicUrl(headUrl, widthorheigh, widthorheigh);
            L.d("avaterUrlwithWH = " + avaterUrlwithWH);
            if (avaterUrlwithWH != null && !avaterUrlwithWH.isEmpty()) {
                // Caches the source image on disk, crops it to a circle, and shows the default
                // avatar while loading or on error.
                Glide.with(getApplicationContext()).load(avaterUrlwithWH).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .bitmapTransform(new CropCircleTransformation(this))
                        .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(uh_avater);
            }

            nickname = isMyself? UserUtil.getMemberName():info.getName();
            uh_nickname.setText(nickname);

            int genderCode=isMyself? UserUtil.getGenderCode():info.getGenderCode();
            // Gender code 0 shows the female icon and 1 the male icon; any other value hides the
            // icon.
            if(genderCode==0){
                uh_gender.setVisibility(View.VISIBLE);
                uh_gender.setImageResource(R.mipmap.userhome_female);
            }else if(genderCode==1){
                uh_gender.setVisibility(View.VISIBLE);
                uh_gender.setImageResource(R.mipmap.userhome_male);
            }else{
                uh_gender.setVisibility(View.GONE);
            }

            String signature =isMyself? UserUtil.getMemberSign():info.getSign();
            L.d("signature = "+signature);
            // A null signature leaves the current text as it is, while an empty one shows the
            // no-signature placeholder.
            if(signature!=null){
                if (signature.length() > 0) {
                    uh_signature.setText(signature);
                } else {
                    uh_signature.setText(R.string.no_signature);
                }
            }

            if (info != null) {
                //处理聊天和关注按钮
                if (isMyself) {
                    uh_chat.setVisibility(View.GONE);
                    uh_attention.setVisibility(View.GONE);
                } else {
                    uh_chat.setVisibility(View.VISIBLE);
                    uh_attention.setVisibility(View.VISIBLE);
                    attentionType = info.getAttentionStatus();
                    L.d("attentionType = " + attentionType);
                    // Codes 0, 2 and any unknown value show the not-followed icon and yellow text;
                    // 1 and 3 show the followed icon and white text. attentionType is kept for
                    // handleAttentionByType and for the state changes after add or cancel.
                    switch (attentionType) {
                        //未关注,未关注
                        case 0:
                            uh_attention.setTextColor(Color.parseColor("#ffcc00"));
                            setAttentionLogo(R.mipmap.userhome_attention_not);
                            break;
                        //未关注,已关注
                        case 2:
                        default:
                            uh_attention.setTextColor(Color.parseColor("#ffcc00"));
                            setAttentionLogo(R.mipmap.userhome_attention_not);
                            break;
                        //有关注
                        case 1:
                            uh_attention.setTextColor(Color.WHITE);
                            setAttentionLogo(R.mipmap.userhome_attentioned);
                            break;
                        //相互关注
                        case 3:
                            uh_attention.setTextColor(Color.WHITE);
                            setAttentionLogo(R.mipmap.userhome_attentioned);
                            break;
                    }
                }

                // Likes, fans and following counts pass through ToolUtils.formatNum before
                // display.
                String gain6Num=ToolUtils.formatNum(info.getLaudNum());
                uh_6_count.setText(gain6Num);
                String funNum=ToolUtils.formatNum(info.getFansNum());
                uh_fans_count.setText(getString(R.string.userhome_fans_num, funNum));
                uh_fans_count.setOnClickListener(this);
                String attentionNum=ToolUtils.formatNum(info.getAttentionNum());
                uh_attention_count.setText(getString(R.string.userhome_attention_num, attentionNum));
                uh_attention_count.setOnClickListener(this);
            }
        }
    }

    /**
     * setCompoundDrawables does not size the drawable itself, so bounds are set to its minimum
     * size first; without them the icon would not show.
     */
    private void setAttentionLogo(int resourceId) {
        Drawable drawable = getResources().getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        uh_attention.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Number of retries already scheduled after code 106 while polling. onActivityResult resets it
     * to 0 before starting a new poll.
     */
    int fetchCount=0;
    /**
     * Main-thread handler holding the poll runnable and the delayed bind dialog; onDestroy removes
     * everything queued on it.
     */
    Handler handler=new Handler();
    /**
     * Code 100 shows the result with empty view type 3; failure falls back to the cache; other
     * codes only dismiss the dialog. For code 106 while polling, the first reply sets the game
     * page to empty view 2 and retries are posted after 3000, 7000 and 20000 ms (fetchCount 0, 1,
     * 2). A fourth 106 reply sets empty view 3 on the fragment, or calls setUserInfo with type 3
     * if there is no fragment.
     */
    public void fetchMemberInfo(final boolean isNeedPoll) {
        L.d("fetchMemberInfo");

        //清除上次遗留的轮询任务
        if(isNeedPoll&&handler!=null){
            // Drops any retry still waiting, so a new poll from onActivityResult does not run
            // alongside an older timer.
            handler.removeCallbacks(mRunnable);
        }

        retrofitService.getMemberInfo(mQueryMemberId, new retrofit.Callback<UserHomeResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ToolUtils.dismissProgressDialog(loadingDialog);
                // The cache load dismisses the dialog again itself, so both calls target the same
                // dialog.
                loadCachedFromDB();
            }

            @Override
            public void success(UserHomeResponse result, Response response) {
                if ("100".equals(result.getRetCode())) {
                    setUserInfo(result,3);
                }else if("106".equals(result.getRetCode())) {
                    if(isNeedPoll){
                        if(fetchCount==0){
                            if(gameRoleFragment!=null){
                                gameRoleFragment.setEmptyViewType(2);
                                gameRoleFragment.initData();
                            }
                        }
                        //轮询,间隔：3,7,20秒
                        if(fetchCount<3){
                            int time = 3000;
                            if(fetchCount==1){
                                time=3000+4000;
                            }
                            if(fetchCount==2){
                                time=3000+4000+13000;
                            }
                            fetchCount++;
                            L.d("fetchCount111 = "+fetchCount+" time = "+time);
                            // mRunnable calls back into this method with polling on, which is how
                            // each retry counts toward fetchCount.
                            handler.postDelayed(mRunnable,time);
                        }else if(gameRoleFragment!=null){
                            gameRoleFragment.setEmptyView(3);
                        }else{
                            setUserInfo(result,3);
                        }
                    }else{
                        // Without polling, a 106 reply is shown at once with empty view type 2
                        // instead of being retried.
                        setUserInfo(result,2);
                    }
                }
                // Runs after every successful reply, including during polling, so later retries
                // run with no dialog shown.
                ToolUtils.dismissProgressDialog(loadingDialog);
            }
        });
    }

    /**
     * Each retry passes true, so the pending callback check at the top also clears any duplicate
     * retry.
     */
    Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            L.d("fetchCount222");
            fetchMemberInfo(true);
        }
    };

    /**
     * A null result is ignored. Missing game data forces empty view type 1, whatever the caller
     * passed. For one's own page the server code is stored only when above 0, and the name only
     * when non-null. The same entity is then saved in the background and shown on the UI thread.
     */
    private void setUserInfo(UserHomeResponse result,int emptyViewType){
        UserHomeEntity userHomeEntity = result.getResult();
        if (userHomeEntity != null) {
            L.d("userHomeEntity = "+userHomeEntity.toString());
            UserHomeGameDataEntity gameDataEntity=userHomeEntity.getGameData();
            L.d("gameDataEntity = "+gameDataEntity);
            if(gameDataEntity!=null){
                if(isMyself){
                    int serverCode=gameDataEntity.getServerCode();
                    if(serverCode>0){
                        UserUtil.setServerCode(serverCode);
                    }
                    String serverName=gameDataEntity.getServerName();
                    if(serverName!=null){
                        UserUtil.setServerName(serverName);
                    }
                }
            }else{
                emptyViewType=1;
            }
            saveToDB(userHomeEntity);
            setFragmentData(userHomeEntity,emptyViewType);
        }
    }

    /**
     * Offers to bind a game account only when the viewer is logged in (member id above 0), has no
     * stored game id, is viewing someone else, the switch in Constants is on and fewer than 2
     * earlier showings were counted. The dialog appears after 4 s if the page is still open, and
     * its positive button opens the viewer's own home page.
     */
    protected void toastToBindGame() {
        L.d("toastToBindGame");

        if(UserUtil.getMemberId()<=0||!UserUtil.getGameId().isEmpty()||isMyself){
            return;
        }
        // The count lives in shared preferences under USERHOME_ENTER_COUNT and starts at 0 when
        // nothing is stored.
        enterCount=(int)SPUtils.get(this, USERHOME_ENTER_COUNT,0);
        L.d("enterCount = "+enterCount);
        if(Constants.USERHOME_GAME_BIND_TOAST_SWITCH&&enterCount<2){
            L.d("toastToBindGame true");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    L.d("run");
                    if(!isFinishing()){
                        new CustomDialog.Builder(UserHomeActivity.this)
                                .setMessage(R.string.you_not_bind_game_account_to_bind)
                                .setPositiveButton(R.string.text_go,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        L.d("setPositiveButton");
                                        Intent intent = new Intent(UserHomeActivity.this, UserHomeActivity_.class);
                                        intent.putExtra("queryMemberId", UserUtil.getMemberId());
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(R.string.text_not_go,new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                        // Showing the dialog turns the switch off and stores the increased count,
                        // so a later call is stopped by whichever check fails first.
                        Constants.setUserhomeGameBindToastSwitch(false);
                        SPUtils.put(UserHomeActivity.this,USERHOME_ENTER_COUNT,++enterCount);
                    }
                }
            }, 4000);
        }
    }

    /**
     * Background write in the layout loadCachedFromDB reads. Each table's rows for this member id
     * are deleted before the insert, so repeated saves replace rows instead of adding copies.
     * Recent, tag and hero rows are only cleared when game data exists; older ones are left
     * otherwise, but loadCachedFromDB reads them only when a game data row exists, and that row
     * has just been deleted.
     */
    @Background
    protected void saveToDB(UserHomeEntity userHomeEntity){
        L.d("saveToDB = "+userHomeEntity);
        UserHomeEntity.deleteAll(UserHomeEntity.class, "userhomeId = ?", String.valueOf(mQueryMemberId));
        userHomeEntity.save();

        //数据保存
        UserHomeGameDataEntity.deleteAll(UserHomeGameDataEntity.class, "userhomeId = ?", String.valueOf(mQueryMemberId));
        UserHomeGameDataEntity gameDataEntity=userHomeEntity.getGameData();
        if(gameDataEntity!=null){
            // Stamps the queried member id so that the userhomeId query in loadCachedFromDB finds
            // this row.
            gameDataEntity.setUserHomeId(mQueryMemberId);
            gameDataEntity.save();


            UserHomeGameDataRecentEntity.deleteAll(UserHomeGameDataRecentEntity.class,"userhomeId = ?",String.valueOf(mQueryMemberId));
            UserHomeGameDataRecentEntity recentEntity=gameDataEntity.getRecent();
            if(recentEntity!=null){
                recentEntity.setUserHomeId(mQueryMemberId);
                recentEntity.save();
            }

            // Tag rows are replaced only when a tag group came back; otherwise the earlier tag
            // rows for this member stay.
            UserHomeGameDataTagGroupEntity tagGroupEntity=gameDataEntity.getTag();
            L.d("tagGroupEntity = "+tagGroupEntity);
            if(tagGroupEntity!=null){
                UserHomeGameDataTagEntity.deleteAll(UserHomeGameDataTagEntity.class,"userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(3));
                List<UserHomeGameDataTagEntity>attackList= tagGroupEntity.getAttack();
                if(attackList!=null&&!attackList.isEmpty()){
                    for(int i=0,size=attackList.size();i<size;i++){
                        // Each new row carries only the member id, the group number 3, 4 or 5 and
                        // the tag id and level copied from the received tag.
                        UserHomeGameDataTagEntity entity=new UserHomeGameDataTagEntity();
                        entity.setUserHomeId(mQueryMemberId);
                        entity.setExtra(3);
                        entity.setTagId(attackList.get(i).getTagId());
                        entity.setLevel(attackList.get(i).getLevel());
                        entity.save();
                    }
                }

                UserHomeGameDataTagEntity.deleteAll(UserHomeGameDataTagEntity.class,"userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(4));
                List<UserHomeGameDataTagEntity>assistList= tagGroupEntity.getAssist();
                if(assistList!=null&&!assistList.isEmpty()){
                    for(int i=0,size=assistList.size();i<size;i++){
                        UserHomeGameDataTagEntity entity=new UserHomeGameDataTagEntity();
                        entity.setUserHomeId(mQueryMemberId);
                        entity.setExtra(4);
                        entity.setTagId(assistList.get(i).getTagId());
                        entity.setLevel(assistList.get(i).getLevel());
                        entity.save();
                    }
                }

                UserHomeGameDataTagEntity.deleteAll(UserHomeGameDataTagEntity.class,"userhomeId = ? and extra = ?",String.valueOf(mQueryMemberId),String.valueOf(5));
                List<UserHomeGameDataTagEntity>statisticsList= tagGroupEntity.getStatistics();
                if(statisticsList!=null&&!statisticsList.isEmpty()){
                    for(int i=0,size=statisticsList.size();i<size;i++){
                        UserHomeGameDataTagEntity entity=new UserHomeGameDataTagEntity();
                        entity.setUserHomeId(mQueryMemberId);
                        entity.setExtra(5);
                        entity.setTagId(statisticsList.get(i).getTagId());
                        entity.setLevel(statisticsList.get(i).getLevel());
                        entity.save();
                    }
                }

            }

            UserHomeGameDataHeroEntity.deleteAll(UserHomeGameDataHeroEntity.class,"userhomeId = ?",String.valueOf(mQueryMemberId));
            List<UserHomeGameDataHeroEntity> heroEntities=gameDataEntity.getOftenUsedHero();
            L.d("heroEntities = "+heroEntities);
            if(heroEntities!=null){
                L.d("heroEntities = "+heroEntities.toString());
                // Every hero gets the member id before being written, all in one transaction
                // through saveInTx.
                for(int i=0,size=heroEntities.size();i<size;i++){
                    UserHomeGameDataHeroEntity heroEntity=heroEntities.get(i);
                    heroEntity.setUserhomeId(mQueryMemberId);
                }
                UserHomeGameDataHeroEntity.saveInTx(heroEntities);
            }
        }
    }

    /**
     * Reached only from setFragmentData while the adapter is null. It builds the three pages,
     * titles and tabs, each filled only when empty, so a repeat call would not duplicate them. The
     * page change listener and the tab listener are set on every call.
     */
    @UiThread
    protected void initViewPager() {
        if (mFragments == null) {
            mFragments = new ArrayList<>();
        }

        if(dynamicFragment==null){
            // The dynamic page is created with the member id through its generated factory.
            dynamicFragment=UserHomeTopicFragment_.newInstance(mQueryMemberId);
        }

        if(circleFragment==null){
            circleFragment=new UserHomeCircleFragment();
        }
        // The circle page gets the shared dialog, member id and service on every call, even when
        // the page already exists.
        circleFragment.setLoadingDialog(loadingDialog);
        circleFragment.setQueryMemberId(mQueryMemberId);
        circleFragment.setRetrofitService(retrofitService);

        if (mFragments.isEmpty()) {
            // gameRoleFragment is non-null here because setFragmentData creates it before calling
            // this method.
            mFragments.add(gameRoleFragment);
            mFragments.add(dynamicFragment);
            mFragments.add(circleFragment);
        }
        if (titleList == null) {
            titleList = new ArrayList<>();
        }

        if (titleList.isEmpty()) {
            titleList.add(getString(R.string.userhome_data));
            titleList.add(getString(R.string.userhome_dynamic));
            titleList.add(getString(R.string.userhome_circle));
        }

        if(uh_tab.getTabCount()==0){
            uh_tab.addTab(uh_tab.newTab().setText(R.string.userhome_data));
            uh_tab.addTab(uh_tab.newTab().setText(R.string.userhome_dynamic));
            uh_tab.addTab(uh_tab.newTab().setText(R.string.userhome_circle));
        }

        uh_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // ifSubInScroll is true while the pages are moving and false once a page is
                // selected or scrolling goes idle.
                ifSubInScroll = true;
            }

            @Override
            public void onPageSelected(int position) {
                ifSubInScroll = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is the ViewPager idle state.
                if (state == 0 ) {
                    ifSubInScroll = false;
                }
            }
        });

        if (statePagerAdapter == null) {
            statePagerAdapter = new UserHomeStatePagerAdapter(getSupportFragmentManager(), mFragments, titleList);
            uh_viewpager.setAdapter(statePagerAdapter);
            // With three pages, a limit of 2 keeps every page alive from any position, so
            // propagateScroll can reach pages that are off screen.
            uh_viewpager.setOffscreenPageLimit(2);
            uh_tab.setupWithViewPager(uh_viewpager);
        }


        //tab和viewpager联合，以及滑动到顶部
        uh_tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager is only moved when the tab and page differ, which stops it from
                // looping back through the page change triggered by the tab.
                if (uh_viewpager.getCurrentItem() != tab.getPosition()) {
                    uh_viewpager.setCurrentItem(tab.getPosition());
                    L.e("uh_viewpager.setCurrentItem " + tab.getPosition());
                }
                //根据标题在不同的情况下做不同的处理
                String title = tab.getText().toString();
                L.d(" title = "+title);
                // Matching uses the displayed tab text, so changing the userhome_data or
                // userhome_dynamic string text changes which branch runs.
                if ("资料".equals(title)) {
                    toastToBindGame();
                }else  if("动态".equals(title)){
                    MobclickAgent.onEvent(UserHomeActivity.this,"grzy-dt");
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting any tab scrolls the dynamic page's list to the top and refreshes it,
            // unless its first fully visible item is already 0. With more than 9 items and the
            // first visible item past 9, it first jumps to 9 so the smooth scroll is short; the 50
            // ms delay lets the jump take effect before that scroll and the refresh start.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                L.d("onTabReselected");
                final RecyclerView recyclerView = dynamicFragment != null ? dynamicFragment.getRecycleView() : null;
                if (dynamicFragment != null && recyclerView != null && dynamicFragment.getFirstCompleteVisiblePosition() != 0) {
                    if (recyclerView.getAdapter().getItemCount() > 9 && dynamicFragment.getFirstVisiblePosition() > 9) {
                        recyclerView.scrollToPosition(9);
                    }
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(0);
                            dynamicFragment.showRefresh();
                            dynamicFragment.onRefreshStarted();
                        }
                    }, 50);
                }
            }
        });

        //首次进入，若游戏账号解绑，则默认进入后显示“动态”
        if(isDynamicFirst){
            // The page switch is posted 10 ms later so it runs after the adapter and tab setup
            // above instead of during it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uh_viewpager.setCurrentItem(1);
                }
            }, 10);
        }else {
            //弹出邀请绑定游戏账户
            toastToBindGame();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uh_avater:
                L.d("R.id.uh_avater = "+avaterUrlnoWH);
                // Tapping the avatar opens a dialog with the full-size image; tapping the image
                // closes it.
                final Dialog dialog = new Dialog(this, R.style.Dialog_No_title);
                dialog.setContentView(R.layout.dialog_userhome_avater);
                ImageView duh_avatar= (ImageView) dialog.findViewById(R.id.duh_avatar);
                if(avaterUrlnoWH!=null&&!avaterUrlnoWH.isEmpty()){
                    Glide.with(this).load(avaterUrlnoWH).crossFade().into(duh_avatar);
                }
                duh_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View dialogView) {
                        L.d("dialogView onclick");
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            case R.id.uh_attention:
                // clickType is set before the login check so that onEventMainThread can rerun this
                // action after a login_success event; when isLogin returns false nothing more
                // happens now.
                clickType = CLICK_TYPE_ATTENTION;
                L.d("R.id.uh_attention");
                if(isLogin()){
                    handleAttentionByType();
                }
                break;
            case R.id.uh_chat:
                L.d("R.id.uh_chat");
                clickType = CLICK_TYPE_CHAT;
                if(isLogin()){
                    jumpToChat();
                }
                break;
            case R.id.uh_attention_count:
                L.d("R.id.uh_attention_count");

                MobclickAgent.onEvent(this, "grzy-gzlb");
                Intent attentionIntent = new Intent(this, FansOrAttentionActivity_.class);
                attentionIntent.putExtra("queryMemberId", mQueryMemberId);
                // funsOrAttention 1 opens the following list, while the fans branch below passes
                // 0.
                attentionIntent.putExtra("funsOrAttention", 1);
                startActivity(attentionIntent);
                break;
            case R.id.uh_fans_count:
                L.d("R.id.uh_fans_count");

                MobclickAgent.onEvent(this, "grzy-fslb");
                Intent fansIntent = new Intent(this, FansOrAttentionActivity_.class);
                fansIntent.putExtra("queryMemberId", mQueryMemberId);
                fansIntent.putExtra("funsOrAttention", 0);
                startActivity(fansIntent);
                break;
        }
    }

    /**
     * Sends the member id, the nickname and the sized avatar URL. Both strings stay null if
     * initMemberInfo has not filled them yet.
     */
    protected void jumpToChat(){
        Bundle bundle=new Bundle();
        bundle.putInt("targetMemberId",mQueryMemberId) ;
        bundle.putString("targetMemberName",nickname) ;
        bundle.putString("headerUrl",avaterUrlwithWH);
        GoPageUtil.jumpToActivity(this, ChatActivity_.class, bundle);
    }

    /**
     * States 0 and 2 add a follow straight away, while 1 and 3 ask for confirmation before
     * cancelling. The starting value -1, before any data arrives, matches no case, so the tap does
     * nothing.
     */
    private void handleAttentionByType(){
        switch (attentionType) {
            //未关注的两种状态都调用addAttention
            case 0:
            case 2:
                addAttention();
                break;
            case 1:
            case 3:
                new CustomDialog.Builder(this)
                        .setMessage(R.string.cancel_attentioned)
                        .setPositiveButton(R.string.text_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        cancelAttention();
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
        }
    }

    /**
     * 登陆成功后调用
     * @param loginStatus
     */
    public void onEventMainThread(String loginStatus) {
        L.i("userhome onEventMainThread 收到的数据：" + loginStatus);

        if (!StringUtils.isEmpty(loginStatus) && loginStatus.equals("login_success")) {
            retrofitService = RetrofitFactory.getService(this);
            if(gameRoleFragment!=null){
                gameRoleFragment.setRetrofitService(retrofitService);
            }
            if(clickType==CLICK_TYPE_ATTENTION){
                handleAttentionByType();
            }else if(clickType==CLICK_TYPE_CHAT){
                jumpToChat();
            }
        }
    }

    /**
     * Also receives every String event, on the posting thread; only logout_success closes the
     * page.
     */
    public void onEvent(String logoutStatus) {
        if (!StringUtils.isEmpty(logoutStatus) && logoutStatus.equals("logout_success")) {
            finish();
        }
    }

    /**
     * 加关
     */
    protected void addAttention() {
        // On code 100 it moves state 2 to 3 and 0 to 1; other values only get the toast and the
        // events. A DoAttention event and an AttentionItem event carrying the new state are then
        // posted so other screens can update. A failed request only shows a toast.
        AttentionRequest request = new AttentionRequest();
        request.setAttentionMemberId(mQueryMemberId);
        retrofitService.addAttention(request, new retrofit.Callback<BaseResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(UserHomeActivity.this, R.string.dynamic_attention_fail);
            }

            @Override
            public void success(BaseResponse result, Response response) {
                if ("100".equals(result.getRetCode())) {
                    ToastUtil.show(UserHomeActivity.this, result.getRetMessage());
                    //未关注，已被关注，点击以加关
                    if (attentionType==2) {
                        setAttentionLogo(R.mipmap.userhome_attentioned);
                        attentionType = 3;
                        uh_attention.setTextColor(Color.WHITE);
                    } else if(attentionType==0){
                        setAttentionLogo(R.mipmap.userhome_attentioned);
                        attentionType = 1;
                        uh_attention.setTextColor(Color.WHITE);
                    }

                    DoAttention doAttention = new DoAttention();
                    doAttention.setAction("add_attention");
                    doAttention.setMemberId(mQueryMemberId);
                    EventBus.getDefault().post(doAttention);
                    //通知关注状态变化
                    EventBus.getDefault().post(new AttentionItem(mQueryMemberId,attentionType));
                }
            }
        });
    }

    /**
     * 取关
     */
    protected void cancelAttention() {
        // On code 100 it moves state 1 to 0 and 3 to 2 and always resets the icon to not-followed.
        // The same two events are then posted with the new state.
        AttentionRequest request = new AttentionRequest();
        request.setAttentionMemberId(mQueryMemberId);
        retrofitService.cancalAttention(request, new retrofit.Callback<BaseResponse>() {
            @Override
            public void failure(RetrofitError retrofitError) {
                ToastUtil.show(UserHomeActivity.this, R.string.dynamic_cancel_attention_fail);
            }

            @Override
            public void success(BaseResponse result, Response response) {
                if ("100".equals(result.getRetCode())) {
                    ToastUtil.show(UserHomeActivity.this, result.getRetMessage());
                    if (attentionType==1) {
                        attentionType= 0;
                        uh_attention.setTextColor(Color.parseColor("#ffcc00"));
                    } else if(attentionType==3){
                        attentionType=2;
                        uh_attention.setTextColor(Color.parseColor("#ffcc00"));
                    }
                    setAttentionLogo(R.mipmap.userhome_attention_not);

                    DoAttention doAttention = new DoAttention();
                    doAttention.setAction("cancel_attention");
                    doAttention.setMemberId(mQueryMemberId);
                    EventBus.getDefault().post(doAttention);

                    EventBus.getDefault().post(new AttentionItem(mQueryMemberId,attentionType));
                }
            }
        });
    }

    /**
     * Only request 888 with RESULT_OK is handled. updateType 1 redraws the header from the locally
     * stored profile by passing null info. updateType 2 resets fetchCount and starts a polling
     * fetch, which retries while the server returns 106.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        L.d("onActivityResult = "+data+" resultCode = "+resultCode);
        if (Activity.RESULT_OK==resultCode) {
            switch (requestCode) {
                case 888:
                    L.d("onActivityResult REQUESTCODE_USERHOME_MODIFYINFO");
                    if (data != null) {
                        int updateType=data.getIntExtra("updateType",-1);
                        if(updateType==1) {
                            initMemberInfo(null);
                        }else if(updateType==2){
                            fetchCount=0;
                            fetchMemberInfo(true);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no EventBus event reaches a destroyed page. Removing every queued
        // callback stops pending polls and the delayed bind dialog.
        EventBus.getDefault().unregister(this);
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Applies the blended colour first, then swaps icons and title when scrollY crosses 50;
     * lightMode makes each swap run only once per crossing.
     */
    private void setToolBarColor(float alpha,int scrollY){
        toolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, baseColor));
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

    /**
     * Used once the header has scrolled past 50 px: the dark back icon, the page title and the
     * dark edit icon go on the coloured toolbar.
     */
    private void setLightMode() {
        toolbar.setNavigationIcon(R.mipmap.back_icon);
        detail_toolbarTitle.setText(getString(R.string.user_home_title));
        if(mMenuItem!=null){
            mMenuItem.setIcon(R.mipmap.userhome_modify_info_black);
        }
        lightMode = false;
    }

    /**
     * Restores the light icons and an empty title for when the header background shows through the
     * toolbar.
     */
    private void setDarkMode() {
        toolbar.setNavigationIcon(R.mipmap.userhome_back);
        detail_toolbarTitle.setText("");
        if(mMenuItem!=null){
            mMenuItem.setIcon(R.mipmap.userhome_modify_info);
        }
        lightMode = true;
    }

    /**
     * Only acts when the current page's view contains an ObservableRecyclerView with id scroll.
     * The offset is capped at getMaxScrollHeight; for example, with a header of 600, a toolbar of
     * 150 and tabs of 100, the cap is 350, so a scrollY of 500 becomes 350.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        L.d("scroll"," user home activity. scrollY :"+scrollY +" first scroll:"+firstScroll+" dragging:"+dragging);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            View view = fragment.getView();
            if (view == null) {
                return;
            }

            ObservableRecyclerView listView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
            if (listView != null) {
                int adjustedScrollY=Math.min(scrollY, getMaxScrollHeight());
                translateTab(adjustedScrollY, false);
                //设置其他的页面也跟缓缓地滚动
                propagateScroll(adjustedScrollY);
            }
        }
    }

    protected void translateTab(int scrollY, boolean animated) {
        // A negative translation moves the header up by the capped offset, leaving the toolbar and
        // tabs in view at the cap.
        ViewHelper.setTranslationY(header, -scrollY);
        L.d("scroll", " header translation Y:"+scrollY);
        // The alpha is scrollY / max * 3, capped at 1. With a max of 350, a scrollY of 70 gives
        // 0.6, and the colour is opaque from about 117, a third of the way.
        float alpha = Math.min(1, (float) scrollY / getMaxScrollHeight()*3);
        setToolBarColor(alpha, scrollY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Depends on the adapter built in initViewPager and returns the page at the pager's current
     * index.
     */
    private Fragment getCurrentFragment() {
        return statePagerAdapter.getItem(uh_viewpager.getCurrentItem());
    }

    /**
     * Stores the offset in the adapter, then calls setScroll with the same offset and the max
     * height on every other page that implements OnActivityScroll, so switching pages keeps the
     * header position.
     */
    private void propagateScroll(int scrollY) {
        statePagerAdapter.setScrollY(scrollY);
        // Set scrollY for the other fragments
        for (int i = 0; i < statePagerAdapter.getCount(); i++) {
            if (i != uh_viewpager.getCurrentItem()) {
                Fragment f = statePagerAdapter.getItem(i);
                if (f != null && f instanceof OnActivityScroll) {
                    OnActivityScroll scrollListener = (OnActivityScroll) f;
                    scrollListener.setScroll(scrollY, getMaxScrollHeight());
                }
            }
        }
    }

    /**
     * How far the header may move before only the toolbar and tabs remain visible.
     */
    private int getMaxScrollHeight() {
        return header.getHeight() - toolbar.getHeight() - uh_tab.getHeight();
    }

    /**
     * The top of the visible display frame, which is the status bar height when the bar takes
     * space at the top.
     */
    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    /**
     * Implemented by pages that should line up their own scroll with the header offset while they
     * are not the current page.
     */
    public interface OnActivityScroll {
        void setScroll(int scrollY, int maxScroll);
    }

    @Override
    public void onPullUp() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
