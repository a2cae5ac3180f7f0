/*
 * Runs the launch screen. It starts push, reads the guide flag and any link parameters, then loads
 * the home circle list into HomeDataHolder from the local database and, when a network is present,
 * from the server. The local read and the processing of server results are @Background methods on
 * the same serial queue "circle_data", so they run one at a time off the UI thread. Several paths
 * end in jumpToNext or jumpToNextDelayed. The ifFinish flag lets only the first of them send
 * message 1001, whose handler opens the guide or the main page and finishes this activity.
 */
package com.lordenix.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.application.Constants;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.models.ChannelItem;
import com.lordenix.android.models.HomeCircleEntity;
import com.lordenix.android.models.response.MyCircleResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DealDataUtils;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.HomeDataHolder;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 启动页，做初始化工作的地方
 */
@EActivity(R.layout.activity_start)
public class StartActivity extends BaseActivity {

    /**
     * Set by the first jump request and by onDestroy. Once it is true, later jumpToNext calls and
     * any pending delayed jump do nothing, so the next page opens at most once.
     */
    private boolean ifFinish = false;//防止重复跳转

    /**
     * True means the guide page has yet to be shown. init reads the stored value with true passed
     * as the default.
     */
    private boolean ifShowedGuide = true;

    /**
     * Extras forwarded to the main page, extended with link parameters for a VIEW intent. They are
     * not passed to the guide page.
     */
    private Bundle bundle = null;

    /**
     * Runs once the views are bound. getLocalData only queues background work and getCircleData
     * only starts async requests, so init returns at once and navigation happens later from their
     * callbacks. Intent data is read first so the bundle is filled before any jump can fire.
     */
    @AfterViews
    void init() {
        //推送初始化
        PushManager.getInstance().initialize(this.getApplicationContext());
        //沉浸式下，设置状态栏和导航栏透明
        if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            // Applied only on API levels 19 and 20. From 21 on, the window is left unchanged here.
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.
                    FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        //读取是否显示引导页数据
        ifShowedGuide = (Boolean) SPUtils.get(this, "if_show_newuser_guide", true);
        getIntentData();
        getLocalData();
        // The server fetch starts only with a network. Without one, the local path jumps
        // immediately, so nothing waits on the server.
        getCircleData();
        //退出标示
        Constants.isExit = false;
    }

    /**
     * 获取Intent中携带的信息
     */
    private void getIntentData() {
        // Existing extras are kept. The link case below adds its keys to them, or to a new bundle
        // when there were none.
        Intent intent = getIntent();
        if (intent != null) {
            bundle = intent.getExtras();
            //从外部通过链接进入时，解析链接中的参数
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                Uri banner = intent.getData();
                if (banner != null) {
                    // The link host is used as the entity type and the query supplies the rest.
                    // For a host of 5 with query entityId=12, entityType becomes 5 and entityId
                    // 12, with 0 passed to StringUtils.getInt as the fallback.
                    String entityType = banner.getHost();
                    String entityId = banner.getQueryParameter("entityId");
                    String wapUrl = banner.getQueryParameter("wapUrl");
                    String wapTitle = banner.getQueryParameter("wapTitle");

                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    // The messageType of 60 is set only on this link path. title and url are null
                    // when the link lacks those parameters.
                    bundle.putInt("messageType", 60);
                    bundle.putInt("entityType", StringUtils.getInt(entityType, 0));
                    bundle.putInt("entityId", StringUtils.getInt(entityId, 0));
                    bundle.putString("title", wapTitle);
                    bundle.putString("url", wapUrl);
                }
            }
        }
    }

    /**
     * Runs on the UI thread, so the test and set of ifFinish happen there. The navigation itself
     * is left to the handler through message 1001.
     */
    @UiThread
    void jumpToNext() {
        if (!ifFinish) {
            ifFinish = true;
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * @Background 表示使用非UI线程执行，这里主要用于获取本地保存圈子的数据
     */
    @Background(serial = "circle_data")
    void getLocalData() {
        // Chooses the stored list by login state: a member id above 0 reads that user's circles,
        // otherwise the default list is read. Both branches request the delayed jump.
        L.e("getLocalData");
        if (UserUtil.getMemberId() > 0) {
            getUserLocalCircleData();
        } else {
            getDefaultLocalCircleData();
        }
    }

    /**
     * Uses the same login test as the local read. With no network nothing is requested, and the
     * local path alone decides when to leave.
     */
    private void getCircleData() {
        if (DeviceUtils.CheckNetwork(StartActivity.this)) {
            if (UserUtil.getMemberId() > 0) {
                getUserServerCircleData();
            } else {
                getDefaultServerCircleData();
            }
        }
    }

    /**
     * 获取用户的圈子
     */
    private void getUserServerCircleData() {
        // For a logged-in user, a retCode of "100" with a non-empty result is processed in the
        // background, and an empty result falls back to the default list. Any other code, or a
        // failed request, jumps at once without waiting for data.
        RetrofitFactory.getService(StartActivity.this).getMyCircleList(UserUtil.getMemberId(), new retrofit.Callback<MyCircleResponse>() {
            @Override
            public void success(MyCircleResponse entity, Response response) {
                if (entity.getRetCode().equals("100")) {
                    // Set before the result is checked, so it is also true when the user has no
                    // circles and the default list is fetched next.
                    HomeDataHolder.ifHasGetDataSuccess = true;
                    if (entity.getResult() != null && entity.getResult().size() > 0) {
                        //进行数据处理
                        dealMyCircleData(entity);
                    } else {
                        L.e("用户未加入圈子，获取默认圈子列表");
                        getDefaultServerCircleData();
                    }
                } else {
                    jumpToNext();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                jumpToNext();
            }
        });
    }

    /**
     * 获取默认圈子列表
     */
    private void getDefaultServerCircleData() {
        // Follows the same outcome rules as the user request, except that the result goes to
        // dealDefaultCircleData without a size check.
        RetrofitFactory.getService(StartActivity.this).getDefaultTopicList(new retrofit.Callback<HomeCircleEntity>() {
            @Override
            public void success(HomeCircleEntity entity, Response response) {
                if (entity.getRetCode().equals("100")) {
                    HomeDataHolder.ifHasGetDataSuccess = true;
                    dealDefaultCircleData(entity);
                } else {
                    jumpToNext();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                jumpToNext();
            }
        });
    }

    /**
     * 处理并存储数据
     */
    @Background(serial = "circle_data")
    void dealDefaultCircleData(HomeCircleEntity entity) {
        // Stores the server list through DealDataUtils, then reads every ChannelItem row back,
        // ordered by orderId, into the holder. If the read-back throws, the error is printed and
        // the jump still follows.
        if (entity != null) {
            if (entity.getResult() != null && entity.getResult().size() > 0) {
                //处理、保存
                DealDataUtils.dealData(entity.getResult());
                try {
                    List<ChannelItem> list = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
                    if (list != null && list.size() > 0) {
                        // Assigning a fresh list replaces the items from the local read instead of
                        // adding to them.
                        HomeDataHolder.data = new ArrayList<>();
                        HomeDataHolder.data.addAll(list);
                        HomeDataHolder.dealCircleTitle(HomeDataHolder.data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jumpToNext();
            }
        }
    }

    /**
     * 处理数据
     */
    @Background(serial = "circle_data")
    void dealMyCircleData(MyCircleResponse entity) {
        // Works like the default case, but each stored row is copied into a new ChannelItem. The
        // copy gets its title passed through UserUtil.dealCircleTitle and the current member id,
        // and carries only title, topic id, member id, order and type.
        if (entity.getResult() != null && entity.getResult().size() > 0) {
            //处理、保存
            DealDataUtils.dealData(entity.getResult());
            //从数据库读取
            List<ChannelItem> saveData = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
            // The read-back has no member filter, so every saved row is copied in orderId order.
            if (saveData.size() > 0) {
                HomeDataHolder.data = new ArrayList<>();
                for (ChannelItem item : saveData) {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setTitle(UserUtil.dealCircleTitle(item.getTitle()));
                    channelItem.setTopicId(item.getTopicId());
                    channelItem.setLoginMemberId(UserUtil.getMemberId());
                    channelItem.setOrderId(item.getOrderId());
                    channelItem.setType(item.getType());
                    HomeDataHolder.data.add(channelItem);
                }
                jumpToNext();
            }
        }
    }

    /**
     * 读取本地保存的默认圈子列表
     */
    private void getDefaultLocalCircleData() {
        // Loads all saved rows straight into the holder. If the query throws, the error is
        // printed, the holder keeps what it had, and the delayed jump is still requested.
        L.e("getDefaultLocalCircleData");
        try {
            HomeDataHolder.data = ChannelItem.find(ChannelItem.class, "", null, "", "orderId asc", "");
            //处理圈子标题
            HomeDataHolder.dealCircleTitle(HomeDataHolder.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        jumpToNextDelayed();
    }

    /**
     * 读取本地保存的用户圈子列表
     */
    private void getUserLocalCircleData() {
        L.e("getUserLocalCircleData");
        try {
            // Only rows saved under the current member id count here. With none, the holder is
            // left untouched and the method falls through to the delayed jump.
            List<ChannelItem> saveData = ChannelItem.find(ChannelItem.class, "loginMemberId = ?", String.valueOf(UserUtil.getMemberId()));
            if (saveData != null && saveData.size() > 0) {
                //已有数据时不再处理
                if (HomeDataHolder.data != null && HomeDataHolder.data.size() > 0) {
                    jumpToNextDelayed();
                    return;
                }
                //若本地数据库有对应用户的圈子列表，则获取并展示
                HomeDataHolder.data = new ArrayList<>();
                for (ChannelItem item : saveData) {
                    ChannelItem channelItem = new ChannelItem();
                    channelItem.setTitle(UserUtil.dealCircleTitle(item.getTitle()));
                    channelItem.setTopicId(item.getTopicId());
                    channelItem.setLoginMemberId(UserUtil.getMemberId());
                    channelItem.setOrderId(item.getOrderId());
                    channelItem.setType(item.getType());
                    HomeDataHolder.data.add(channelItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jumpToNextDelayed();
    }


    /**
     * With a network, the jump waits 3000 ms so a server path can jump first. The runnable checks
     * ifFinish again when it runs, so it does nothing if a server path or onDestroy got there
     * first. Without a network it jumps at once.
     */
    @UiThread
    void jumpToNextDelayed() {
        //如果有网络，延迟3秒再跳转，否则直接跳转
        if (DeviceUtils.CheckNetwork(StartActivity.this)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!ifFinish) {
                        ifFinish = true;
                        handler.sendEmptyMessage(1001);
                    }
                }
            }, 3000L);
        } else {
            jumpToNext();
        }
    }

    /**
     * On message 1001, a first launch opens the guide without the bundle. Later launches open the
     * main page with the bundle. In both cases this activity finishes.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    //首次启动显示引导页
                    if (ifShowedGuide) {
                        // Cleared both in memory and in storage, so later launches go to the main
                        // page.
                        ifShowedGuide = false;
                        SPUtils.put(StartActivity.this, "if_show_newuser_guide", false);
                        GoPageUtil.jumpToActivity(StartActivity.this, GuideActivity_.class);
                    } else {
                        GoPageUtil.jumpToActivity(StartActivity.this, MainActivity_.class, bundle);
                    }
                    finish();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Stops any jump still pending, such as the 3000 ms runnable or a late network callback,
        // from opening a page after this activity is gone.
        ifFinish = true;
        super.onDestroy();
    }
}
