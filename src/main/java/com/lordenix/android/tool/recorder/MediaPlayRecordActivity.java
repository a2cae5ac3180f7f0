/*
 * Plays back a finished screen recording in a looping, touch-driven player and lets the user
 * discard it, record again, or pass it on for publishing. InData reads the play path, save path,
 * target app package and intent action. Once the player view reports that its player exists,
 * playback starts and createPublishItem builds the PublishPhotoItem. The Back, commit and toolbar
 * handlers later post that item over EventBus or hand it to CircleListActivity. The activity stays
 * registered on EventBus from onCreate to onDestroy, so a PublishStatusItem with status 1 can
 * close it, and the overridden finish stops the player.
 */
package com.lordenix.android.tool.recorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.activities.CircleListActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.media.BaseMediaPlayView;
import com.lordenix.android.media.MediaPlayViewTouch;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.models.MediaItem;
import com.lordenix.android.models.MediaPosition;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.models.PublishStatusItem;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.tool.recorder.widgets.GuideDialog;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.errorlog.ExceptionHandler;
import com.lordenix.android.widgets.CustomDialog;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * Receives the player view's play, full-screen and single-tap callbacks, bottom-button clicks, and
 * the guide dialog's dismiss callback.
 */
public class MediaPlayRecordActivity extends AppCompatActivity implements BaseMediaPlayView.PlayClickListener, View.OnClickListener, BaseMediaPlayView.OnTouchClickListener, GuideDialog.OnGuideDismissListener {

    /**
     * Intent extra naming the file the player opens; deleteFile and createPublishItem work on the
     * same path.
     */
    public static final String KEY_PLAY_URL = "KEY_PLAY_URL";
    /**
     * Intent extra naming the save path, which is handed back to FloatActivity on re-record and
     * searched for the DCIM folder in goBack.
     */
    public static final String KEY_PATH_URL = "KEY_PATH_URL";

    /**
     * Built only after the player is created, and set to null when the metadata read fails, so
     * every handler checks it before posting it.
     */
    private PublishPhotoItem publishPhotoItem;

    private MediaPlayViewTouch mediaPlayView;

    private String playUrl;
    private String pathUrl;
    private LinearLayout record_again, commit_to,bottom_btn_layout;
    private TextView commit_txt;

    /**
     * Intent action; "action_record_from_list" and "action_record_from_tool" select the commit
     * button text and what commit does.
     */
    private String actionFrom;

    /**
     * Package of the recorded app, whose launch intent is started again after a re-record.
     */
    private String appInfoPackage;
    private RelativeLayout mainView;
    /**
     * True while the toolbar and bottom buttons are shown; onTouchClick flips it on each tap.
     */
    private boolean isFullScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExceptionHandler.register(this);
        // Registered before any event could arrive that closes this screen; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_record_media_play);

        // The layout must exist before these lookups. InData runs last and can return early, which
        // leaves the player view and buttons unset.
        setAppBarView();
        findID();
        Listener();
        InData();



        //显示引导dialog
        if((boolean)SPUtils.get(this,"tips_data",true)) {
            showGuideDialog(0);
        }


    }

    private Toolbar toolbar;
    private ImageView toolbar_exit;


    private void setAppBarView() {
        toolbar = (Toolbar) findViewById(R.id.record_play_toolbar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.record_play_toolbartitle);
        setSupportActionBar(toolbar);


        getSupportActionBar().setShowHideAnimationEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        assert tv_title != null;
        // Tapping the title acts like Back: it deselects the item, posts it so listeners can
        // update their selection, then calls goBack.
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishPhotoItem != null) {
                    publishPhotoItem.setIsSelected(false);
                    publishPhotoItem.setIsDefautSelectForRecord(false);
                    EventBus.getDefault().post(publishPhotoItem);
                }
                goBack();
                MobclickAgent.onEvent(MediaPlayRecordActivity.this, "yl-fh");

            }
        });

        toolbar_exit = (ImageView) findViewById(R.id.toolbar_exit);
        toolbar_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation. Confirming deletes the recording, posts the
                // "action_close_record_tool" string event and finishes; cancelling only dismisses
                // the dialog.
                new CustomDialog.Builder(MediaPlayRecordActivity.this)
                        .setTitle("确定关闭录屏工具？")
                        .setMessage("直接关闭将不保存录制视频")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        deleteFile();
                                        dialog.dismiss();
                                        EventBus.getDefault().post("action_close_record_tool");
                                        MobclickAgent.onEvent(MediaPlayRecordActivity.this, "yl-gb");
                                        finish();
                                    }
                                }).setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create().show();
            }
        });

    }

    private void goBack() {
        // The flag defaults to true, so the first return shows the save notice and stores false;
        // every later return finishes directly.
        boolean isOpen = (boolean)SPUtils.get(this,"is_show_record_save_dialog",true);

        if(isOpen){
            boolean isContainRecordPath=pathUrl.contains(Environment.DIRECTORY_DCIM);

            String shortPath=pathUrl;

            if (isContainRecordPath){
                shortPath=pathUrl.substring(pathUrl.indexOf(Environment.DIRECTORY_DCIM),pathUrl.length());
            }

            showSaveDialog("录制的视频已为您存放至","我-录屏文件");
            SPUtils.put(MediaPlayRecordActivity.this,"is_show_record_save_dialog",false);

        }else {
            finish();
        }

    }

    private void showSaveDialog(String title ,String message){
        final CustomDialog alertDialog = new CustomDialog.Builder(this).setPositiveButton(
                "我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setTitle(title).setMessage(message).create();

        // The dialog cannot be cancelled, so its button, which finishes the activity, is the only
        // way out.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:

                // The home arrow does the same as the title tap and the Back key.
                if (publishPhotoItem != null) {
                    publishPhotoItem.setIsSelected(false);
                    publishPhotoItem.setIsDefautSelectForRecord(false);
                    EventBus.getDefault().post(publishPhotoItem);
                }
                goBack();
                MobclickAgent.onEvent(this, "yl-fh");
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    public void findID() {
        mainView = (RelativeLayout) findViewById(R.id.MainView);
        bottom_btn_layout=(LinearLayout) findViewById(R.id.bottom_btn_layout);
    }

    public void Listener() {

    }

    public void InData() {
        Intent it = this.getIntent();
        playUrl = it.getStringExtra(KEY_PLAY_URL);
        pathUrl = it.getStringExtra(KEY_PATH_URL);
        appInfoPackage = it.getStringExtra("key_app_info");
        actionFrom = getIntent().getAction();

        // If either path is missing, setup stops here, and mediaPlayView, record_again, commit_to
        // and commit_txt stay null. This is why onConfigurationChanged, pauseMediaPlayer and
        // finish check mediaPlayView first.
        if (TextUtils.isEmpty(playUrl) || TextUtils.isEmpty(pathUrl)) {
            return;
        }



        mediaPlayView = (MediaPlayViewTouch) findViewById(R.id.record_media_play);
        mediaPlayView.setBottomBarVisibility(View.GONE);
        mediaPlayView.setViewTouchMode();
        mediaPlayView.setPlayListener(this);
        mediaPlayView.setOnTouchClickListener(this);
        mediaPlayView.setVisibility(View.VISIBLE);


        // Playback and item creation wait until the view's player exists. createPublishItem reads
        // its duration from that player, so it runs after playback starts.
        mediaPlayView.setPlayerCreatedListener(new BaseMediaPlayView.PlayerCreatedListener() {
            @Override
            public void onMediaPlayerCreated() {

                mediaPlayView.playLocalVideoLooping(playUrl);//开始播放

                publishPhotoItem = createPublishItem(playUrl);//回传item

                // A null item means the metadata could not be read. The file is deleted, playback
                // stops and the user is asked to record again.
                if (publishPhotoItem == null) {
                    deleteFile();
                    mediaPlayView.stopMediaPlayer();
                    ToastUtil.showToast(MediaPlayRecordActivity.this, "录屏文件创建失败，请重新录制");
                }
            }
        });


        record_again = (LinearLayout) findViewById(R.id.record_again);
        record_again.setOnClickListener(this);

        commit_to = (LinearLayout) findViewById(R.id.commit_to);
        commit_to.setOnClickListener(this);

        commit_txt = (TextView) findViewById(R.id.commit_txt);

        // "action_record_from_list" shows 发布 and any other non-empty action shows 发布至; an empty
        // action keeps the layout's own text.
        if (!TextUtils.isEmpty(actionFrom)) {
            if (actionFrom.equals("action_record_from_list")) {//来自发布页
                commit_txt.setText("发布");
            } else {//非发布页来源

                commit_txt.setText("发布至");
            }
        }
    }

    /**
     * Width greater than or equal to height picks landscape. For example, 1920x1080 and a square
     * 720x720 both go landscape, while 720x1280 goes portrait.
     */
    private void getScreenPlay(MediaItem mediaItem) {
        int width = mediaItem.getWidth();
        int height = mediaItem.getHeight();
        if (width >= height) {
            goLandscape();
        } else {
            goPortrait();
        }
    }

    @Override
    public void afterPlayClick() {
        mediaPlayView.playLocalVideo(playUrl);
    }

    @Override
    public void afterFullScreenClick(int position) {
        // Switches away from the current orientation. goLandscape and goPortrait swap the
        // full-screen button icon to match.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            goLandscape();
        } else {
            goPortrait();
        }
    }

    public void goLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mediaPlayView.getFullScreenBtn().setImageResource(R.mipmap.shousuo_icon);
    }

    public void goPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mediaPlayView.getFullScreenBtn().setImageResource(R.mipmap.quanpin_con);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Both branches make the window full-screen and pass the display's pixel size to the view,
        // read after the configuration change. Portrait differs only in centring the view
        // vertically.
        if (mediaPlayView != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int screenStatus = this.getResources().getConfiguration().orientation;
            if (screenStatus == Configuration.ORIENTATION_PORTRAIT) {
                portraitFullScreen(displayMetrics, screenStatus);
            } else {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mediaPlayView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                mediaPlayView.setParentSurfaceViewScreen(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        }
    }

    public void portraitFullScreen(DisplayMetrics displayMetrics, int screenStatus) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpm.addRule(RelativeLayout.CENTER_VERTICAL);
        mediaPlayView.setLayoutParams(lpm);
        mediaPlayView.setParentSurfaceViewScreen(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key consumes Back as well, so closing is left to goBack, and
        // volume keys skip the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (publishPhotoItem != null) {
                publishPhotoItem.setIsSelected(false);
                publishPhotoItem.setIsDefautSelectForRecord(false);
                EventBus.getDefault().post(publishPhotoItem);
            }
            goBack();
            MobclickAgent.onEvent(this, "yl-fh");
        } else {

            if (am == null) {
                am = (AudioManager) getSystemService(AUDIO_SERVICE);
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Moves the music stream one step without UI, then sets that same level again
                    // with FLAG_SHOW_UI and FLAG_PLAY_SOUND so the system volume panel and
                    // feedback sound appear. adjustMediaVolume then copies the level to the
                    // player.
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    adjustMediaVolume();
                    break;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                    adjustMediaVolume();
                    break;
            }
        }

        return true;
    }


    /**
     * Fetched lazily on the first key other than Back.
     */
    private AudioManager am;


    /**
     * Applies the current music-stream index to both channels of the shared YPlayer MediaPlayer.
     */
    private void adjustMediaVolume() {
        MediaPlayer mediaPlayer = YPlayer.getMediaPlayer();
        int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        mediaPlayer.setVolume(volume, volume);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback pauses when the screen leaves the foreground, and the play button is shown so
        // the user can resume.
        pauseMediaPlayer();
    }

    public void pauseMediaPlayer() {
        if (mediaPlayView != null && mediaPlayView.isPlay()) {
            mediaPlayView.pauseMediaPlayer();
            mediaPlayView.setPlayBtnVisibilityForRecord();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the exit animation.
        overridePendingTransition(0, 0);

        if (mediaPlayView != null) {


            // Posted only while playing, with the position read before stopMediaPlayer.
            // MediaPosition listeners receive action "full_sceen_video_quit" and the last playing
            // position.
            if (mediaPlayView.isPlay()) {
                MediaPosition mediaPosition = new MediaPosition();
                mediaPosition.setAction("full_sceen_video_quit");
                mediaPosition.setPosition(mediaPlayView.getCurrentPosition());
                EventBus.getDefault().post(mediaPosition);
            }


            mediaPlayView.stopMediaPlayer();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_again:
                //重新录制 重新开始录屏,然后结束当前正在播放的录屏

                if (YXQApplication.getInstance().getFloatActivity() != null) {
                    // Any running floating recorder is stopped and its reference cleared before a
                    // new FloatActivity is started.
                    YXQApplication.getInstance().getFloatActivity().stopRecord();
                    YXQApplication.getInstance().setFloatActivity(null);
                }

                // FloatActivity gets the same save path, app package and action, so the new
                // recording follows the same publish route. NEW_TASK is set on the intent.
                Intent it = new Intent();
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.putExtra("key_recorder_save_path", pathUrl);
                it.putExtra("key_app_info", appInfoPackage);
                it.setAction(actionFrom);


                it.setClass(this, FloatActivity.class);
                this.startActivity(it);


                // After 100 ms the recorded app's launch intent is started, so the new recording
                // runs over that app. The Handler uses the main looper because onClick runs on the
                // main thread.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        Intent it = YXQApplication.getInstance().getPackageManager().getLaunchIntentForPackage(appInfoPackage);
                        MediaPlayRecordActivity.this.startActivity(it);
                        super.handleMessage(msg);
                    }
                }.sendEmptyMessageDelayed(0, 100L);


                MobclickAgent.onEvent(this, "yl-cxlz");
                // finish also stops this screen's player.
                finish();

                break;
            case R.id.commit_to:
                // Clears the shared photo selection before handing on the single recording.
                Bimp.clearSelectedPhotoList();


                if (publishPhotoItem != null) {


                    // Any action other than "action_record_from_tool", including none, posts the
                    // item back to the opener and finishes. The tool route opens
                    // CircleListActivity with the item and keeps this screen open until a
                    // PublishStatusItem with status 1 closes it.
                    if (TextUtils.isEmpty(actionFrom) || !actionFrom.equals("action_record_from_tool")) {//非工具来源
                        //非工具的来源，直接传递发布回调

                        EventBus.getDefault().post(publishPhotoItem);

                        MobclickAgent.onEvent(this, "yl-fb");

                        finish();

                    } else {
                        //来自工具的来源，则传递消息，跳转至发布页发布

                        it = new Intent();
                        it.putExtra("key_publish_item", publishPhotoItem);
                        it.setClass(this, CircleListActivity.class);
                        this.startActivity(it);
                        MobclickAgent.onEvent(this, "yl-fbz");

                    }
                } else {

                    // Reached when createPublishItem returned null.
                    Toast.makeText(this, "录屏失败", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * 接收事件
     */
    public void onEventMainThread(String data) {

        L.e("PublishMediaRecordActivity onEvent:" + data);

    }

    /**
     * Only status 1 closes the screen; every other status is ignored.
     */
    public void onEventMainThread(PublishStatusItem item) {
        switch (item.getStatus()) {
            case 1:
                finish();
                break;
        }
    }

    /**
     * Removes MediaStore video rows whose DATA column matches playUrl through LIKE, deletes the
     * file if it exists, then asks the media scanner to rescan the path so galleries drop it.
     */
    private void deleteFile() {
        String[] params = new String[]{playUrl};
        getContentResolver().delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + " like?", params);
        File file = new File(playUrl);
        if (file.exists()) {
            file.delete();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + playUrl)));
    }


    /**
     * Builds a type-2 item whose thumbnail path, image path and id are all the file path, marked
     * as selected. Duration converts the player's milliseconds to whole seconds, so 12345 becomes
     * 12. Size is the file length in bytes. Any exception inside the metadata block returns null,
     * and the retriever is released either way.
     */
    private PublishPhotoItem createPublishItem(final String mVecordFilePath) {

        final PublishPhotoItem cameraItem = new PublishPhotoItem();
        /*********照常生成Item*********/


        cameraItem.setImgType(2);
        cameraItem.setThumbnailPath(mVecordFilePath);
        cameraItem.setImagePath(mVecordFilePath);
        cameraItem.setImageId(mVecordFilePath);
        cameraItem.setIsSelected(true);

        //普通item的生成基本完毕


        cameraItem.setDuration(mediaPlayView.getDuration() / 1000);
        //设置视频的duration

        cameraItem.setAudioSize(new File(mVecordFilePath).length());


        //开始设置media的width和height
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();


        String width;
        String height;
        try {

            mmr.setDataSource(mVecordFilePath);//准备

            width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            L.i("PublishMediaRecordActivity","Height---"+height);
            L.i("PublishMediaRecordActivity","Width---"+width);
            if (!StringUtils.isEmpty(height)) {
                // An empty value leaves that dimension unset. A non-numeric value throws
                // NumberFormatException, which the generic catch turns into a null result.
                cameraItem.setHeight(Integer.parseInt(height));
            }
            if (!StringUtils.isEmpty(width)) {
                cameraItem.setWidth(Integer.parseInt(width));
            }


            return cameraItem;

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {

        } catch (Exception e) {

        } finally {
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onTouchClick() {
        // View.INVISIBLE has the same value (4) as SYSTEM_UI_FLAG_FULLSCREEN, so this hides the
        // status bar. View.VISIBLE is 0, which clears the flags again.
        if (isFullScreen) {

            mainView.setSystemUiVisibility(View.INVISIBLE);
            getSupportActionBar().hide();
            hideButton();
            isFullScreen = false;
        } else {

            mainView.setSystemUiVisibility(View.VISIBLE);
            getSupportActionBar().show();
            showButton();
            isFullScreen = true;
        }
    }

    /**
     * Shows guide page guidePosition in a window filling the screen, where -1 is MATCH_PARENT. The
     * preference is cleared at once and the show is posted 50 ms later on the main thread.
     */
    private void showGuideDialog(int guidePosition) {
        final GuideDialog guideDialog = new GuideDialog(this);

        guideDialog.setOnGuideDismissListener(this);

        guideDialog.setGuidePosition(guidePosition);

        Window dialogWindow = guideDialog.getWindow();

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = -1;
        lp.height = -1;
        dialogWindow.setAttributes(lp);
        guideDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        SPUtils.put(this, "tips_data", false);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDialog.show();
            }
        }, 50);
    }


    @Override
    public void onGuideDismiss(int guidePosition) {


    }


    public void hideButton() {
        // Fades out, then sets GONE at the end so the hidden buttons stop taking touches. Starting
        // through post waits for pending layout.
        final AlphaAnimation mAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_out_200ms);

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom_btn_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottom_btn_layout.post(new Runnable() {
            @Override
            public void run() {
                bottom_btn_layout.startAnimation(mAnimation);
            }
        });
    }

    public void showButton() {
        // The layout becomes VISIBLE when the fade-in starts, so the animation can be seen.
        final AlphaAnimation mAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.fade_in_200ms);


        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                bottom_btn_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottom_btn_layout.post(new Runnable() {
            @Override
            public void run() {
                bottom_btn_layout.startAnimation(mAnimation);
            }
        });


    }
}
