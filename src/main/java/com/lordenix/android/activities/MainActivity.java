/*
 * Runs the app's four-tab main screen: a pager of home, find, messages and me fragments driven by
 * radio-button tabs, with red badge dots set from server counts and push events. When the views
 * are bound it registers with EventBus and starts and binds the chat picture service. After short
 * delays it fetches init data (unread counts, system account, latest version) and the game area
 * and server list, moves an older stored login to the new token, and handles notification extras.
 * Download results arrive as EventBus events and become numbered handler messages that drive the
 * update and progress dialogs, package state and APK install, while posted strings act as commands
 * for badges, login and logout.
 */
package com.lordenix.android.activities;

import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lordenix.android.Download.DownloadProgressDialog;
import com.lordenix.android.Download.DownloadResult;
import com.lordenix.android.Download.DownloadService;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.fragments.FindFragment_;
import com.lordenix.android.activities.fragments.HomeFragment;
import com.lordenix.android.activities.fragments.MeFragment;
import com.lordenix.android.activities.fragments.MessagesFragment;
import com.lordenix.android.activities.fragments.MessagesFragment_;
import com.lordenix.android.adapters.PackageState;
import com.lordenix.android.adapters.PackageStateChange;
import com.lordenix.android.application.Constants;
import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.cache.TopicCache;
import com.lordenix.android.models.GameAreaEntity;
import com.lordenix.android.models.GameServerEntity;
import com.lordenix.android.models.GameServerListEntity;
import com.lordenix.android.models.LoginEntity;
import com.lordenix.android.models.PushMessageItem;
import com.lordenix.android.models.RefreshCircleModel;
import com.lordenix.android.models.request.ExchangeTokenRequest;
import com.lordenix.android.models.response.GameServerListResponse;
import com.lordenix.android.models.response.GetInitDataResponse;
import com.lordenix.android.models.response.LastVersion;
import com.lordenix.android.models.response.LoginResponse;
import com.lordenix.android.models.response.SystemAccount;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.JsonUtil;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.NotificationJumpHelper;
import com.lordenix.android.utils.PromotionUtils;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.ToolUtils;
import com.lordenix.android.utils.UIUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.ChatSendPicsService;
import com.lordenix.android.widgets.NoScrollViewPager;
import com.lordenix.android.widgets.SelectCircleDialog;
import com.lordenix.android.widgets.UpdateDialog;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.tab_home)
    RadioButton tabHome;

    @ViewById(R.id.tab_find)
    RadioButton tabFind;

    @ViewById(R.id.tab_message)
    RadioButton tabMessage;

    @ViewById(R.id.tab_me)
    RadioButton tabMe;

    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;

    @ViewById(R.id.newReviewFlag)
    ImageView newReviewFlag;

    @ViewById(R.id.newMsgFlag)
    ImageView newMsgFlag;

    @ViewById(R.id.newFindFlag)
    ImageView newFindFlag;

    private DisplayMetrics dm = null;
    /**
     * Screen width in pixels, read once in initData. Each badge position is a fraction of it, so
     * it is 0 until initData has run.
     */
    private int width = 0; // 屏幕的宽度

    SelectCircleDialog sDialog;

    /**
     * Static, so it is shared by every instance of this class. The page listener keeps it current,
     * and showNewmsgFlag compares it with 2 to tell whether the messages tab is on screen.
     */
    public static int currentPosition = 0;

    private Adapter adapter;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms after it and only shows the toast.
     */
    private long mExitTime;

    /**
     * Set in onServiceConnected and null until the bind completes, which is why doExit checks it
     * before use.
     */
    private ChatSendPicsService.NatureBinder natureBinder;

    /**
     * Preference key holding the id of the last find notification the user acknowledged by tapping
     * the find tab.
     */
    private static final String CLICK_FIND_NOTIFICATION = "click_find_notification";

    /**
     * 是否强制更新
     */
    private boolean ifForceUpdate = false;

    /**
     * Filled only when the server reports a newer version. startDownloadApk builds the APK file
     * name from this field.
     */
    private String versionStr = "";
    /**
     * Also used by onBackResult to tell the app's own update download apart from other package
     * downloads, by comparing download URLs with it.
     */
    private String apkUrl = "";

    /**
     * 0 means no find notification is pending. Otherwise it holds the server id that raised the
     * find badge and has not yet been acknowledged.
     */
    private int findNotificationId = 0;

    UpdateDialog updateDialog;

    DownloadProgressDialog dlDialog;

    /**
     * Message codes come from onBackResult. For the app's own update: 1001 network error, 1002
     * finished, 1003 download error, 1004 progress. For other packages: 1006 finished, 1007
     * network error, 1008 download error. Codes not listed here are ignored.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    // Under a forced update the update dialog is shown again after the installer
                    // starts, so the user cannot move on without installing.
                    startApkInstall(msg.getData().getString("saved_file_path"));
                    if (ifForceUpdate) {
                        if (null != updateDialog) {
                            updateDialog.show();
                        }
                    }
                    break;
                case 1003:
                    ToastUtil.show(MainActivity.this, R.string.update_download_error);
                    if (null != dlDialog && dlDialog.isShowing()) {
                        // The bar is reset to 0 and the dialog is closed half a second later. The
                        // runnable reads the dlDialog field when it runs, not when it is posted.
                        dlDialog.resetData(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dlDialog.dismiss();
                            }
                        }, 500);
                    }
                    // Showing the update dialog again lets the user retry the download, or leave
                    // the app when the update is forced.
                    if (null != updateDialog) {
                        updateDialog.show();
                    }
                    break;
                case 1001:
                    // Same recovery as 1003, but with the generic network error text.
                    ToastUtil.show(MainActivity.this, R.string.error_msg);
                    if (null != dlDialog && dlDialog.isShowing()) {
                        dlDialog.resetData(0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dlDialog.dismiss();
                            }
                        }, 500);
                    }
                    if (null != updateDialog) {
                        updateDialog.show();
                    }
                    break;
                case 1004:
                    int progress = msg.getData().getInt("upgrade_progress");
                    // The progress dialog is created lazily on the first progress message. It is
                    // not cancelable, so back cannot hide it during a download.
                    if (dlDialog == null) {
                        dlDialog = new DownloadProgressDialog(MainActivity.this);
                        dlDialog.setCancelable(false);
                    }
                    // Trace: the first message with progress above 0 only shows the dialog and
                    // does not apply the value. Later messages update the bar. Progress 0 with the
                    // dialog hidden does nothing. A value of 100 with the dialog showing sets the
                    // bar and then dismisses it.
                    if (progress > 0 && !dlDialog.isShowing()) {
                        dlDialog.show();
                    } else if (dlDialog.isShowing()) {
                        dlDialog.resetData(progress);
                        if (progress > 99) {
                            dlDialog.dismiss();
                        }
                    }
                    break;

                case 1006:
                    String apkPath = msg.getData().getString("saved_file_path");
                    // Only saved paths ending in ".apk" are handled. The package name is the
                    // download's sender, passed through by onBackResult.
                    if (!TextUtils.isEmpty(apkPath) && apkPath.endsWith(".apk")) {
                        String packagename = msg.getData().getString("package");
                        if (!TextUtils.isEmpty(packagename)) {
                            // State 3 is stored before the downloaded event is posted, so
                            // subscribers that read PackageState see the new state.
                            PackageState.setPackageState(MainActivity.this, packagename, 3);
                            //通知下载完成
                            PackageStateChange pkgDwloaded = new PackageStateChange("action_package_downloaded", packagename);
                            EventBus.getDefault().post(pkgDwloaded);
                        }

                        startApkInstall(apkPath);
                    }
                    break;

                case 1007:
                // Network and download failures of other packages are handled the same way: a
                // toast, and package state reset to 1.
                case 1008:
                    ToastUtil.show(MainActivity.this, R.string.update_download_error);
                    String packagename = msg.getData().getString("package");
                    if (!TextUtils.isEmpty(packagename)) {
                        PackageState.setPackageState(MainActivity.this, packagename, 1);
                    }
                    break;
            }
            return false;
        }
    });

    private boolean hasInfoUpdate = false;


    /**
     * 安装软件
     */
    public void startApkInstall(String pathName) {
        // A missing file is ignored silently, with no install and no message.
        final File apkfile = new File(pathName);
        if (apkfile.exists()) {
            // The install intent starts 500 ms later through a Handler bound to the calling
            // thread's Looper. The caller here is the handler callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                    startActivity(i);
                }
            }, 500);

        }
    }

    /**
     * A result whose URL equals apkUrl is the app's own update and maps to 1001-1004. Any other
     * result is treated as a package download whose sender is the package name and maps to
     * 1006-1008, and progress for those is dropped. Every result becomes a handler message, so
     * dialogs and toasts are driven from the handler callback and not from EventBus's posting
     * thread.
     */
    private void onBackResult(DownloadResult downloadResult) {
        if (downloadResult.mDownloadUrl.equals(apkUrl)) {
            String result = downloadResult.mStatus;
            if ("finish".equals(result)) {
                // app data
                Message msg = new Message();
                msg.what = 1002;
                Bundle b = new Bundle();
                b.putString("saved_file_path", downloadResult.mSavedFile);
                msg.setData(b);
                handler.sendMessage(msg);
            } else if ("error_net".equals(result)) {
                handler.sendEmptyMessage(1001);
            } else if ("error_download"
                    .equals(result)) {
                handler.sendEmptyMessage(1003);

            } else if ("progress"
                    .equals(result)) {
                // mExtra must hold an integer string: "42" becomes progress 42, and non-numeric
                // text throws NumberFormatException.
                int i = Integer.parseInt(downloadResult.mExtra);
                L.e("下载进度：" + i);
                Message msg = new Message();
                msg.what = 1004;
                Bundle b = new Bundle();
                b.putInt("upgrade_progress", i);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        } else {
            String result = downloadResult.mStatus;
            if ("finish".equals(result)) {
                Message msg = new Message();
                msg.what = 1006;
                Bundle b = new Bundle();
                b.putString("saved_file_path", downloadResult.mSavedFile);
                b.putString("package", downloadResult.mSender);
                msg.setData(b);
                handler.sendMessage(msg);

            } else if ("error_net".equals(result)) {
                //网络错误
                Message msg = new Message();
                msg.what = 1007;
                Bundle b = new Bundle();
                b.putString("package", downloadResult.mSender);
                msg.setData(b);
                handler.sendMessage(msg);
            } else if ("error_download"
                    .equals(result)) {

                Message msg = new Message();
                msg.what = 1008;
                Bundle b = new Bundle();
                b.putString("package", downloadResult.mSender);
                msg.setData(b);
                handler.sendMessage(msg);

            }
        }

    }

    @AfterViews
    void initData() {
        initUmengMessage();
        /**
         * 注册EventBus
         */
        EventBus.getDefault().register(this);
        setImmerseLayout();
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);// 取得窗口属性
        width = dm.widthPixels;// 窗口的宽度(像素)
        if (viewPager != null) {
            // With four pages, a limit of 3 on each side keeps all four fragments' views alive, so
            // switching tabs never tears a page down.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the checked tab in step with the page and updates currentPosition for
                    // the badge logic.
                    resetTab(position);
                    currentPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            setupViewPager(viewPager);
        }
        tabHome.setOnClickListener(this);
        tabFind.setOnClickListener(this);
        tabMessage.setOnClickListener(this);
        tabMe.setOnClickListener(this);

        sDialog = new SelectCircleDialog(this, handler);
        // The service is started as well as bound, so it keeps running after unbindService in
        // onDestroy.
        Intent intent = new Intent(MainActivity.this, ChatSendPicsService.class);
        startService(intent);
        /**
         *  绑定服务
         */
        bindService(intent, serviceConnection, Service.BIND_AUTO_CREATE);

        /**
         * 获取初始化数据
         */
        getInitData();

        /**
         * 获取游戏分区和服务器数据
         */
        fetchGameServerList();

        // Moves an older-version login over to the new token format, if one is stored.
        getUserData();

        // Handles notification extras carried by the launch intent.
        getIntentData();
    }

    private void initUmengMessage() {

        // Enables Umeng push. The registration token it returns is only logged.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.enable(new IUmengRegisterCallback() {

            @Override
            public void onRegistered(final String registrationId) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        L.d("友盟 device_token", registrationId);
                    }
                });
            }
        });
    }

    /**
     * Only messageType 60 leads to a jump. A missing int extra reads as 0, so a launch without a
     * type does nothing. onNewIntent repeats this for intents delivered to an already running
     * instance.
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            final int messageType = bundle.getInt("messageType");
            final int entityType = bundle.getInt("entityType");
            final int entityId = bundle.getInt("entityId");
            final String title = bundle.getString("title");
            final String url = bundle.getString("url");
            if (messageType == 60) {
                NotificationJumpHelper.jumpToEntity(this, entityType, entityId, title, url, false);
            }
        }
    }

    /**
     * If the device has network and an old "sign" is stored, it waits 500 ms and then exchanges
     * sign and signKey for a new login. Without network nothing changes, and the old keys are kept
     * for the next launch.
     */
    private void getUserData() {
        if (DeviceUtils.CheckNetwork(this)) {
            // Concatenating with "" turns whatever value is stored into a String.
            final String sign = "" + SPUtils.get(this, "sign", "");
            if (!StringUtils.isEmpty(sign)) {
                    L.e("老版本数据置空");
                    L.e("之前老版本处于登录状态");

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            ExchangeTokenRequest request = new ExchangeTokenRequest();
                            request.setSign(sign);
                            request.setSignKey(SPUtils.get(MainActivity.this, "signKey", "").toString());

                            RetrofitFactory.getService(MainActivity.this).exchangeToken(request, new Callback<LoginResponse>() {


                                @Override
                                public void success(LoginResponse model, Response response) {
                                    L.i("新版升级认证转换返回：" + (model != null ? model.getRetCode() : null));

                                    // "100" is the success code the server returns, as checked
                                    // throughout this class.
                                    if (model != null && model.getRetCode().equals("100")) {

                                        LoginEntity result = model.getResult();
                                        if (result != null) {
                                            // saveUser is @Background, so it runs on an
                                            // AndroidAnnotations worker thread while
                                            // doWhenLoginSuccess runs at once. The database save
                                            // may not have finished when login_success is posted.
                                            saveUser(result);
                                            doWhenLoginSuccess(result);

                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                            // 置空老版本
                            SPUtils.put(MainActivity.this, "sign", "");
                            SPUtils.put(MainActivity.this, "signKey", "");
                        }
                    }, 500);
            } else {
                L.e("老版本数据已置空或未登录");
            }
        }
    }

    @Background
    void saveUser(LoginEntity result) {

        LoginEntity.deleteAll(LoginEntity.class, "memberId=?", String.valueOf(UserUtil.getMemberId()));
        String mRegId = MiPushClient.getRegId(this);


        // The MiPush user account is set only when the device has a MiPush registration id and the
        // member id is positive.
        if (!StringUtils.isEmpty(mRegId) && result.getMemberId() > 0) {
            MiPushClient.setUserAccount(this, result.getMemberId() + "", null);
        }

        if (result.getConfig() != null) {
            // Copies the flag from the nested config onto the entity itself, so the saved entity
            // carries it.
            result.setReceiveBarMessage(result.getConfig().getReceiveBarMessage());
        }
        String serverName = ToolUtils.getServerName(result.getServerCode());
        L.d("saveUser serverName = " + serverName);
        result.setServerName(serverName);
        result.save();

    }

    private void doWhenLoginSuccess(LoginEntity result) {
        UserUtil.refreshUser(result);
        sendData(result);
    }

    @UiThread
    void sendData(LoginEntity result) {
        RetrofitFactory.refreshService();
        EventBus.getDefault().post("login_success");
    }

    /**
     * Issues the request 1500 ms later. It is called from initData, after login_success, and from
     * onNewIntent when the "update" extra is 1.
     */
    private void getInitData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrofitFactory.getService(MainActivity.this).getInitData(new Callback<GetInitDataResponse>() {
                    @Override
                    public void success(GetInitDataResponse data, Response response) {
                        if (data != null && !StringUtils.isEmpty(data.getRetCode())) {
                            if (data.getRetCode().equals("100") && data.getResult() != null) {
                                // 未读消息和未读评论设置
                                if (data.getResult().getNewMessageCount() > 0) {
                                    L.e("有未读消息");
                                    showNewmsgFlag();
                                }
                                if (data.getResult().getNewReviewCount() > 0) {
                                    L.e("有未读评论");
                                    showNewReviewFlag();
                                    EventBus.getDefault().post("show_new_review_flag");
                                }
                                // Example: the stored acknowledged id is 5 and the server sends 7,
                                // so the badge shows and 7 is remembered. Tapping find stores 7,
                                // and the next fetch finds 7 equal to 7 and shows nothing.
                                if (data.getResult().getFunnyNotification() != MainActivity.this.getFindNotification()) {
                                    L.e("有发现通知");
                                    findNotificationId = data.getResult().getFunnyNotification();
                                    showNewFindFlag();
                                }
                                // The server's system account replaces Constants.LIU_* only with a
                                // positive id or a non-empty name or header URL. Otherwise the
                                // earlier values stay.
                                SystemAccount systemAccount = data.getResult().getSystemAccount();
                                if (null != systemAccount) {
                                    if (systemAccount.getID() > 0) {
                                        Constants.LIU_ID = systemAccount.getID();
                                    }
                                    if (!StringUtils.isEmpty(systemAccount.getName())) {
                                        Constants.LIU_NAME = systemAccount.getName();
                                    }
                                    if (!StringUtils.isEmpty(systemAccount.getHeaderUrl())) {
                                        Constants.LIU_HEADERURL = systemAccount.getHeaderUrl();
                                    }
                                }

                                LastVersion lastVersion = data.getResult().getLastVersion();
                                // hasInfoUpdate becomes true on the first reply that carries
                                // version info, newer or not. So the version check and dialog
                                // happen at most once for each activity instance, even when
                                // getInitData runs again.
                                if (lastVersion != null && !hasInfoUpdate) {
                                    hasInfoUpdate = true;
                                    long serverVersion = StringUtils.convertVersionStringToLong(StringUtils.noNull(lastVersion.getAndroidVersion()));
                                    long currentVersion = StringUtils.convertVersionStringToLong(StringUtils.noNull(DeviceUtils.getVersionName(MainActivity.this)));

                                    L.e("serverVersion : " + serverVersion);
                                    L.e("currentVersion : " + currentVersion);
                                    //有新版本
                                    if (serverVersion != 0 && serverVersion - currentVersion > 0) {
                                        versionStr = StringUtils.noNull(lastVersion.getAndroidVersion());
                                        apkUrl = lastVersion.getApkUrl();
                                        // An androidIgnore of 0 forces the update. Any other value
                                        // lets the user postpone it.
                                        if (lastVersion.getAndroidIgnore() == 0) {
                                            ifForceUpdate = true;
                                        } else {
                                            ifForceUpdate = false;
                                        }
                                        UpdateDialog.Builder builder1 = new UpdateDialog.Builder(MainActivity.this);
                                        updateDialog = builder1.setVersion(
                                                "版本号 : " + lastVersion.getAndroidVersion()
                                        ).setSizeTv("大小 : " + lastVersion.getApkSize()
                                        ).setContent(
                                                lastVersion.getAndroidDesc()
                                        ).setPositiveButton(R.string.do_install,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int id) {
                                                        // Without network a toast is shown and the dialog
                                                        // stays open.
                                                        if (!DeviceUtils.CheckNetwork(MainActivity.this)) {
                                                            ToastUtil.show(MainActivity.this, R.string.error_msg);
                                                        } else {
                                                            startDownloadApk(apkUrl, versionStr);
                                                            dialog.dismiss();
                                                        }
                                                    }
                                                })
                                                .setNegativeButton(
                                                        ifForceUpdate ? R.string.do_exit : R.string.do_install_delay,

                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                                if (ifForceUpdate)
                                                                    doExit();
                                                            }
                                                        }).create();
                                        // Neither back nor an outside touch closes the dialog, so
                                        // only its two buttons do.
                                        updateDialog.setCanceledOnTouchOutside(false);
                                        updateDialog.setCancelable(false);
                                        updateDialog.show();
                                    }
                                }
                            } else if (data.getRetCode().equals("205")) {
                                // Code 205 drops the stored login and posts logout_success, which
                                // hides the badges and returns to the home tab. The result of
                                // isLogin is not used here.
                                LoginEntity.deleteAll(LoginEntity.class, "memberId=?", String.valueOf(UserUtil.getMemberId()));
                                UserUtil.refreshUser(null);
                                EventBus.getDefault().post("logout_success");

                                MainActivity.this.isLogin();
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }, 1500);

    }

    private void startDownloadApk(String apkUrl, String version) {
        // The name comes from the versionStr field: version "2.3.1" gives "yxq66_2.3.1.apk".
        // DownloadService reports back through DownloadResult events, which onEvent receives.
        String filename = "yxq66_" + versionStr + ".apk";
        DownloadService.startDownload(this, apkUrl, filename);
    }

    /**
     * Requests the list 1500 ms later. The list-level factor is copied onto each area, because
     * each area is saved as its own record.
     */
    void fetchGameServerList() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrofitFactory.getService(MainActivity.this).getGameServerList(new Callback<GameServerListResponse>() {

                    @Override
                    public void success(GameServerListResponse gameServerListResponse, Response response) {
                        if ("100".equals(gameServerListResponse.getRetCode())) {
                            L.d(gameServerListResponse.toString());
                            GameServerListEntity gameServerListEntity = gameServerListResponse.getResult();
                            if (gameServerListEntity != null) {
                                L.d(gameServerListEntity.toString());

                                List<GameAreaEntity> gameAreaEntities = gameServerListEntity.getArea();
                                if (gameAreaEntities != null) {
                                    int size = gameAreaEntities.size();
                                    // An empty or missing area list leaves the database untouched,
                                    // so earlier saved data stays.
                                    if (size > 0) {
                                        for (int i = 0; i < size; i++) {
                                            gameAreaEntities.get(i).setFactor(gameServerListEntity.getFactor());
                                        }
                                        L.d(gameAreaEntities.toString());
                                        MainActivity.this.saveGameServerToDB(gameAreaEntities);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }, 1500);
    }

    @Background
    void saveGameServerToDB(List<GameAreaEntity> gameAreaEntities) {
        GameAreaEntity.deleteAll(GameAreaEntity.class);
        GameAreaEntity.saveInTx(gameAreaEntities);

        GameServerEntity.deleteAll(GameServerEntity.class);
        int size = gameAreaEntities.size();
        for (int i = 0; i < size; i++) {
            GameAreaEntity gameAreaEntity = gameAreaEntities.get(i);
            int areaCode = gameAreaEntity.getCode();
            List<GameServerEntity> gameServerEntities = gameAreaEntity.getServer();
            if (gameServerEntities != null && !gameServerEntities.isEmpty()) {
                L.d("gameServerEntities = " + gameServerEntities.toString());
                int size1 = gameServerEntities.size();
                for (int j = 0; j < size1; j++) {
                    gameServerEntities.get(j).setAreaCode(areaCode);
                }
                GameServerEntity.saveInTx(gameServerEntities);
            }
        }
    }


    /**
     * Positions outside 0-3 change nothing.
     */
    private void resetTab(int position) {
        if (position == 0) {
            tabHome.setChecked(true);
        } else if (position == 1) {
            tabFind.setChecked(true);
        } else if (position == 2) {
            tabMessage.setChecked(true);
        } else if (position == 3) {
            tabMe.setChecked(true);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment fixes positions 0-3, which resetTab, onClick and the fragment
        // casts in onClick all rely on.
        adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new HomeFragment(), "Category 1");
        adapter.addFragment(new FindFragment_(), "Category 2");
        adapter.addFragment(new MessagesFragment_(), "Category 3");
        adapter.addFragment(new MeFragment(), "Category 4");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and titles in two lists in step by index. getItem returns the stored
     * instance instead of building a new one.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position at or beyond the list size wraps by modulo: with 4 fragments, position 5
            // maps to 1. Smaller positions pass through unchanged.
            Object obj = super.instantiateItem(container, mFragments.size() <= position ? position % mFragments.size() : position);
            return obj;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d("video", "main activity on resume");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Posted for any click before branching, even when the messages or me tab is refused
        // because the user is not logged in.
        EventBus.getDefault().post("navigation_tab_tapped");
        if (v == tabHome) {
            // Tapping home while already on it does not switch pages. It posts a
            // RefreshCircleModel carrying HomeFragment's current topic id. The cast relies on
            // position 0 holding a HomeFragment.
            if (viewPager.getCurrentItem() == 0) {
                HomeFragment homeFragment = (HomeFragment) adapter.getItem(0);
                int topicId = homeFragment.getCurrentTopicId();
                RefreshCircleModel data = new RefreshCircleModel();
                data.setTopicId(topicId);
                EventBus.getDefault().post(data);
            } else {
                viewPager.setCurrentItem(0, false);
                tabHome.setChecked(true);
            }
            EventBus.getDefault().post("main_tab_tapped");
            // While HomeFragment's static vote-guide flag is set, each tab tap also posts
            // "theme_downmotionevent".
            if (HomeFragment.isShowingVoteGuide) {
                EventBus.getDefault().post("theme_downmotionevent");
            }
        } else if (v == tabFind) {
            viewPager.setCurrentItem(1, false);
            tabFind.setChecked(true);
            // Storing the acknowledged id makes the next getInitData comparison match, so the find
            // badge stays hidden.
            if (findNotificationId != 0) {
                setFindNotification(findNotificationId);
                newFindFlag.setVisibility(View.GONE);
            }
            EventBus.getDefault().post("find_tab_tapped");
            if (HomeFragment.isShowingVoteGuide) {
                EventBus.getDefault().post("theme_downmotionevent");
            }
        } else if (v == tabMessage) {
            // The messages and me tabs require isLogin. When it returns false, resetTab checks the
            // tab of the page that is still showing again, so the selection matches the visible
            // page.
            if (isLogin()) {
                viewPager.setCurrentItem(2, false);
                tabMessage.setChecked(true);
                // The messages fragment reloads its data every time its tab is tapped.
                MessagesFragment messagesFragment = (MessagesFragment) adapter.getItem(2);
                messagesFragment.refreshData();
            } else {
                resetTab(viewPager.getCurrentItem());
            }
            if (HomeFragment.isShowingVoteGuide) {
                EventBus.getDefault().post("theme_downmotionevent");
            }
        } else if (v == tabMe) {
            if (isLogin()) {
                viewPager.setCurrentItem(3, false);
                tabMe.setChecked(true);
            } else {
                resetTab(viewPager.getCurrentItem());
            }
            if (HomeFragment.isShowingVoteGuide) {
                EventBus.getDefault().post("theme_downmotionevent");
            }
        }
    }

    private void showShareDialog() {
        sDialog = new SelectCircleDialog(this, handler);
        sDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, and pressBackKey decides what happens. Every
        // other key goes to the superclass.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//按下的如果是BACK
            pressBackKey();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void pressBackKey() {
        // While the home pop-up is showing, back only closes the circles and does not count toward
        // exit.
        if (HomeFragment.showPop) {
            EventBus.getDefault().post("hide_home_circles");
        } else if (System.currentTimeMillis() - mExitTime > 2000) {
            //大于2000ms则认为是误操作，使用Toast进行提示
            ToastUtil.show(this, R.string.exit_info);
            //并记录下本次点击“返回键”的时刻，以便下次进行判断
            mExitTime = System.currentTimeMillis();
        } else {
            //小于2000ms则认为是用户确实希望退出程序
            exitFloatActivity();
            // The float activity's recording is stopped before the exit sequence runs.
            doExit();
        }
    }

    private void exitFloatActivity() {
        // Stops the recording and clears the application's reference, so a later exit finds
        // nothing to stop.
        if (YXQApplication.getInstance().getFloatActivity() != null) {
            YXQApplication.getInstance().getFloatActivity().stopRecord();
            YXQApplication.getInstance().setFloatActivity(null);
        }
    }

    private void doExit() {
        // Constants.isExit is set before onBackPressed. The binder's startFbService runs only if
        // the service has already connected.
        Constants.isExit = true;
        if (natureBinder != null)
            natureBinder.startFbService();
        onBackPressed();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 100);
    }

    @Background
    protected void killProcess() {
        // Runs on a background thread via AndroidAnnotations and kills this app's own process by
        // its pid.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Gives the service's binder a reference back to this activity. onServiceDisconnected
            // leaves natureBinder set.
            natureBinder = (ChatSendPicsService.NatureBinder) service;
            natureBinder.setMainActivity(MainActivity.this);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus registration and the service binding made in initData.
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Under EventBus's onEvent convention this runs on the posting thread. onBackResult passes UI
     * work to the handler.
     */
    public void onEvent(DownloadResult result) {
        L.d("on download result:" + result.mDownloadUrl);
        onBackResult(result);
    }

    /**
     * Every posted String reaches this logging method and also onEventMainThread, including
     * strings this activity posts itself.
     */
    public void onEvent(String data) {
        L.i("MainActivity onEvent 收到的数据：" + data);
    }

    /**
     * Runs on the main thread and treats certain strings as commands. Unknown or empty strings are
     * only logged.
     */
    public void onEventMainThread(String data) {
        L.i("MainActivity onEventMainThread 收到的数据：" + data);
        if (!StringUtils.isEmpty(data)) {
            if (data.equals("mefragment_click_received_comment")) {
                newReviewFlag.setVisibility(View.GONE);
            } else if (data.equals("hide_newmsg_flag")) {
                newMsgFlag.setVisibility(View.GONE);
            } else if (data.equals("show_newmsg_flag")) {
                // The message badge is shown only for a logged-in member, meaning an id above 0.
                if (UserUtil.getMemberId() > 0) {
                    showNewmsgFlag();
                }
            } else if (data.equals("logout_success")) {
                newReviewFlag.setVisibility(View.GONE);
                newReviewFlag.requestLayout();
                newMsgFlag.setVisibility(View.GONE);
                newMsgFlag.requestLayout();
                // performClick sends the user back to the home tab through onClick, which also
                // posts that method's tab events.
                tabHome.performClick();
                TopicCache.clearCache();
            } else if(data.equals("login_success")){
                // 清空帖子缓存
                TopicCache.clearCache();
                // hasInfoUpdate is already true by now, so reloading init data here refreshes
                // badges and account data without showing the update dialog again.
                getInitData();
                // 登录后显示推广
                PromotionUtils.showPromotionAfterLogin(this);

            }
        }

    }

    public void onEventMainThread(PushMessageItem data) {
        L.i("MainActivity onEventMainThread 收到的数据：" + com.lordenix.android.utils.JsonUtil.jsonFromObject(data));
        // Push messages decide which badge, if any, to show.
        showNewmsgFlag(data);
    }

    @UiThread
    public void showNewmsgFlag(PushMessageItem data) {
        // Types 31 and 32 show the message badge only when the messages tab is not the current
        // page and the stored unread count is above 0. Types 11 and 14 show the review badge. A
        // null item follows the message-badge path.
        if (data != null) {
            int msgType = data.getData().getMsgType();
            if (msgType == 31
                    || msgType == 32) {
                if (currentPosition - 2 != 0) {
                    if (SPUtils.getInstance().getUnReadMsgNum(UserUtil.getMemberId()) > 0) {
                        L.e("设置红点可见");
                        showNewmsgFlag();
                    }
                }
            } else if (msgType == 11
            || msgType == 14) {
                showNewReviewFlag();
            }
        } else {
            if (currentPosition - 2 != 0) {
                if (SPUtils.getInstance().getUnReadMsgNum(UserUtil.getMemberId()) > 0) {
                    L.e("设置红点可见");
                    showNewmsgFlag();
                }

            }
        }

    }


    private void showNewReviewFlag() {
        newReviewFlag.setVisibility(View.VISIBLE);
        newReviewFlag.requestLayout();
        // Offsets scale with width. For 1080 px, the review badge gets 810 + 135 + 49 = 994 as its
        // first margin argument, the message badge 540 + 135 + 49 = 724, and the find badge 270 +
        // 135 + 49 = 454. Integer division drops the fractions. Any exception is only logged and
        // the badge stays visible.
        try {
            UIUtils.setViewMarginSize(newReviewFlag, width * 3 / 4 + width / 8 + width / 22, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewmsgFlag() {
        newMsgFlag.setVisibility(View.VISIBLE);
        newMsgFlag.requestLayout();
        try {
            UIUtils.setViewMarginSize(newMsgFlag, width / 2 + width / 8 + width / 22, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNewFindFlag() {
        newFindFlag.setVisibility(View.VISIBLE);
        newFindFlag.requestLayout();
        try {
            UIUtils.setViewMarginSize(newFindFlag, width * 1 / 4 + width / 8 + width / 22, 10, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Only request code 1068 is handled here. Everything else passes
        // straight to the superclass.
        if (resultCode == -1) {
            if (requestCode == 1068) {
                if (data != null) {
                    Uri uri = data.getData();
                    L.d("uri = " + uri);
                    // With no URI, the bitmap in the "data" extra is saved as a JPEG with a
                    // generated name. With a URI, its string form becomes the camera path.
                    if (uri == null) {
                        // use bundle to get data
                        Bundle bundle = data.getExtras();
                        L.d("bundle = " + bundle);
                        if (bundle != null) {
                            Bitmap bitmap = (Bitmap) bundle.get("data"); //get bitmap
                            if (bitmap != null) {
                                File path = new File(com.lordenix.android.widgets.gpu.Constants.APP_PICS_FOLDER);
                                String fileName = com.lordenix.android.widgets.gpu.Constants.generateFileName() + ".jpg";
                                L.d("fileName = " + fileName);
                                if (FileUtil.saveToPictures(bitmap, path, fileName) != null) {
                                    // The recorded path adds a "lordenix" folder between the base
                                    // folder and the file name, so it depends on where
                                    // FileUtil.saveToPictures writes the file.
                                    Bimp.cameraFilePath = path + File.separator + "lordenix" + File.separator + fileName;
                                }
                            }
                        }
                    } else {
                        Bimp.cameraFilePath = uri + "";
                    }
                }
                // "publish_camera_done" is posted for every OK result with this request code, even
                // when no path was set.
                eventBusPost(6);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // An "update" extra of 1 fetches init data again. The update dialog still shows at
            // most once for each instance.
            int update = intent.getIntExtra("update", 0);
            if (update == 1) {
                getInitData();
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final int messageType = bundle.getInt("messageType");
                final int entityType = bundle.getInt("entityType");
                final int entityId = bundle.getInt("entityId");
                final String title = bundle.getString("title");
                final String url = bundle.getString("url");
                if (messageType == 60) {
                    NotificationJumpHelper.jumpToEntity(this, entityType, entityId, title, url, false);
                }
            }
        }
    }

    /**
     * The number is only logged. The posted string is the same for any value.
     */
    private void eventBusPost(int num) {
        L.i("eventBusPost", "---------" + num);
        EventBus.getDefault().post("publish_camera_done");
    }

    private int getFindNotification() {
        // The stored value must be an Integer for this cast. It reads 0 when nothing has been
        // stored yet.
        return (int) SPUtils.get(this, CLICK_FIND_NOTIFICATION, 0);
    }

    private void setFindNotification(int notificationId) {
        SPUtils.put(this, CLICK_FIND_NOTIFICATION, notificationId);
    }
}
