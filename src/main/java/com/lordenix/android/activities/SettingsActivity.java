/*
 * Settings screen that shows the app version, two toggles and a cache-size label, and opens a
 * feedback chat. The notification toggle is saved locally at once and sent to the server.
 * postModifyConfigRequest keeps the new value only on retCode "100"; otherwise it rolls the switch
 * and both local copies back. The data-saving toggle is stored locally only. Opening the screen
 * also queues a check that deletes the video cache directory once it exceeds MAX_VIDEO_CACHE_SIZE.
 * The clear-cache row empties Fresco's caches and that directory.
 */
package com.lordenix.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.activities.message.ChatActivity_;
import com.lordenix.android.application.Constants;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.models.request.ModifyConfigRequest;
import com.lordenix.android.models.response.BaseResponse;
import com.lordenix.android.network.RetrofitFactory;
import com.lordenix.android.utils.DataCleanManager;
import com.lordenix.android.utils.DeviceUtils;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.GoPageUtil;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.utils.SettingUtils;
import com.lordenix.android.utils.UserUtil;
import com.lordenix.android.widgets.CustomItemCheckView;
import com.lordenix.android.widgets.CustomItemView;
import com.lordenix.android.widgets.ShSwitchView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key: written by setNotification, and rewritten with the opposite value whenever
     * the server update does not succeed.
     */
    public static final String SETTING_RECEIVE_NOTIFICATION = "setting_receive_notification";
    /**
     * Preference key read in initView with a default of true, so the switch starts on until the
     * user turns it off.
     */
    public static final String SETTING_SAVE_DATA_USAGE = "setting_save_data_usage";

    private CustomItemCheckView notificationLayout;
    private CustomItemCheckView saveDataUsageLayout;
    private CustomItemView suggestionLayout;
    private CustomItemView clearCacheLayout;
    private TextView versionInfo;
    private ImageButton titleBack;
    private TextView titleTextView;
    private static final int MAX_VIDEO_CACHE_SIZE = 500; // 500MB

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
        clearVideoCache();
    }

    private void initView() {
        setImmerseLayout();
        titleBack = (ImageButton) findViewById(R.id.common_head_back);
        titleBack.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.common_head_title);
        titleTextView.setOnClickListener(this);
        titleTextView.setText(getResources().getString(R.string.settings));

        versionInfo = (TextView) findViewById(R.id.version_info);
        versionInfo.setText(DeviceUtils.getVersionName(this));

        notificationLayout = (CustomItemCheckView) findViewById(R.id.notification_layout);
        notificationLayout.setOnCheckedChangeListener(onNotificationCheckedChangeListener);
        // The switch shows UserUtil's value (1 = on), which changes only after the server
        // confirms. The local preference, by contrast, is written before the server answers.
        notificationLayout.setChecked(UserUtil.getReceiveBarMessage() == 1);

        saveDataUsageLayout = (CustomItemCheckView) findViewById(R.id.save_data_usage_layout);
        saveDataUsageLayout.setOnCheckedChangeListener(onSaveDataUsageCheckedChangeListener);
        saveDataUsageLayout.setChecked((Boolean) SPUtils.get(this, SETTING_SAVE_DATA_USAGE, true));

        suggestionLayout = (CustomItemView) findViewById(R.id.suggestion_layout);
        suggestionLayout.setOnClickListener(this);

        clearCacheLayout = (CustomItemView) findViewById(R.id.clear_cache_layout);
        clearCacheLayout.setOnClickListener(this);

        // Negative sizes are clamped to zero so the label never shows a negative amount.
        long cacheSize = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
        if (cacheSize < 0) {
            cacheSize = 0;
        }
        setCacheSize(cacheSize);
    }

    @Override
    public void onClick(View view) {
        // Tapping the title closes the screen just like the back button.
        switch (view.getId()){
            case R.id.suggestion_layout:
                startSuggestionChatActivity();
                break;
            case R.id.clear_cache_layout:
                clearCache();
                break;
            case R.id.common_head_back :
                finish();
                break;
            case R.id.common_head_title :
                finish();
                break;
        }
    }

    ShSwitchView.OnSwitchStateChangeListener onNotificationCheckedChangeListener = new ShSwitchView.OnSwitchStateChangeListener() {

        @Override
        public void onSwitchStateChange(boolean isChecked) {
            setNotification(isChecked);
        }
    };

    ShSwitchView.OnSwitchStateChangeListener onSaveDataUsageCheckedChangeListener = new ShSwitchView.OnSwitchStateChangeListener() {

        @Override
        public void onSwitchStateChange(boolean isChecked) {
            setSaveDataUsage(isChecked);
            // The analytics event is recorded after the local change.
            MobclickAgent.onEvent(SettingsActivity.this, "sz-sll");
        }
    };

    /**
     * Local state changes before the request returns, so the app acts on the new value until the
     * callback confirms or reverts it.
     */
    private void setNotification(boolean isChecked) {
        SPUtils.put(this, SETTING_RECEIVE_NOTIFICATION, isChecked);
        SettingUtils.setIsReceiveNotification(isChecked);
        postModifyConfigRequest(isChecked);
    }

    private void setSaveDataUsage(boolean isChecked) {
        SPUtils.put(this, SETTING_SAVE_DATA_USAGE, isChecked);
        SettingUtils.setIsSaveDataUsage(isChecked);
    }

    private void clearCache(){
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.clearCaches();

        // The deletion runs on a background thread. The label is set to 0 without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String videoCacheDir = MediaUtils.getVideoCacheDir();
                FileUtil.RecursionDeleteFile(new File(videoCacheDir));
            }
        }).start();
        setCacheSize(0);
        MobclickAgent.onEvent(this, "sz-qchc");
    }

    private void checkUpdate(){

    }

    /**
     * Formats the byte count with DataCleanManager and appends it in parentheses to the
     * clear-cache label.
     */
    private void setCacheSize(long cacheSize){
        clearCacheLayout.setLeftText(getResources().getString(R.string.clear_cache) + "(" + DataCleanManager.getFormatSize(cacheSize) + ")");
    }

    /**
     * Opens ChatActivity_ with a fixed target member id, name and avatar URL taken from Constants,
     * and records an analytics event.
     */
    private void startSuggestionChatActivity(){
        Bundle bundle = new Bundle();
        bundle.putInt("targetMemberId", Constants.LIU_ID);
        bundle.putString("targetMemberName", Constants.LIU_NAME);
        bundle.putString("headerUrl", Constants.LIU_HEADERURL);
        GoPageUtil.jumpToActivity(this,ChatActivity_.class,bundle);
        MobclickAgent.onEvent(this,"sz-yjfk");
    }

    private void postModifyConfigRequest(final boolean receiveMessage) {
        ModifyConfigRequest modifyConfigRequest = new ModifyConfigRequest();
        // Sends the flag as 1 or 0, the same encoding that UserUtil stores.
        modifyConfigRequest.setReceiveBarMessage(receiveMessage ? 1 : 0);
        RetrofitFactory.getService(this).modifyConfig(modifyConfigRequest, new Callback<BaseResponse>() {

            @Override
            public void success(BaseResponse data, Response response) {
                // Only retCode "100" counts as success; any other code gets the same rollback as a
                // network failure.
                if (data.getRetCode().equals("100")) {
                    notificationLayout.setChecked(receiveMessage);
                    UserUtil.setReceiveBarMessage(receiveMessage ? 1 : 0);
                } else {
                    // The rollback sets the switch, the preference and SettingUtils to the
                    // opposite of the requested value; UserUtil keeps its previous value.
                    notificationLayout.setChecked(!receiveMessage);
                    SPUtils.put(SettingsActivity.this, SETTING_RECEIVE_NOTIFICATION, !receiveMessage);
                    SettingUtils.setIsReceiveNotification(!receiveMessage);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                notificationLayout.setChecked(!receiveMessage);
                SPUtils.put(SettingsActivity.this, SETTING_RECEIVE_NOTIFICATION, !receiveMessage);
                SettingUtils.setIsReceiveNotification(!receiveMessage);
            }
        });
    }

    /**
     * Handler() binds to the current thread's looper, so the runnable runs on the main thread
     * after onCreate returns; the directory scan and any deletion happen there.
     */
    private void clearVideoCache() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                String videoCacheDir = MediaUtils.getVideoCacheDir();
                long size = FileUtil.getTotalSizeOfFilesInDir(new File(videoCacheDir));
                // The limit is 500 × 1024 × 1024 = 524,288,000 bytes, which fits in int
                // arithmetic. The check is strictly greater, so a cache of exactly that size is
                // kept.
                if (size > MAX_VIDEO_CACHE_SIZE * 1024 * 1024) {
                    FileUtil.RecursionDeleteFile(new File(videoCacheDir));
                }
            }
        });
    }
}
