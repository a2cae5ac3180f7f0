/*
 * Shows a full-screen preview of a local video chosen for publishing, with controls to close the
 * preview or drop the selection. The path comes from the launching intent in onCreate, and
 * initView must run before bindData because bindData attaches listeners to the player view that
 * initView looks up. Playback begins only after the player reports it was created, and each play
 * click replays the same path. The full-screen button flips the requested orientation, and
 * onConfigurationChanged then resizes the player to the new display size. Between onStart and
 * onStop the activity is an EventBus subscriber for String events.
 */
package com.lordenix.android.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.media.BaseMediaPlayView;
import com.lordenix.android.media.MediaPlayViewFullScreen;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.smoothemotionkeyboard.Bimp;

import de.greenrobot.event.EventBus;

public class PublishVideoPreviewActivity extends ImageBaseActivity implements View.OnClickListener, BaseMediaPlayView.PlayClickListener {

    private MediaPlayViewFullScreen mediaPlayView;
    private String playUrl;
    private TextView back_img;
    private ImageView delImageView;
    private ImageView btnClose;
    private Boolean isSelected;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole preview; onConfigurationChanged sets the same flag
        // again after each rotation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_publish_vedio_preview);
        // The video path arrives under the mImagePath extra; if it is absent or empty, bindData
        // attaches nothing and no video plays.
        playUrl = getIntent().getStringExtra("mImagePath");
        //if the video is or not selected
        isSelected = getIntent().getBooleanExtra("isSelected", false);
        initView();
        bindData();
    }

    private void bindData() {
        // Without a path neither listener is attached, so playback never starts and play clicks
        // are not routed to afterPlayClick.
        if (!StringUtils.isEmpty(playUrl)) {
            mediaPlayView.setPlayListener(this);
            // Playback waits for the player-created callback instead of starting here, so the
            // button state is set and the file played only once the view's player exists.
            mediaPlayView.setPlayerCreatedListener(new BaseMediaPlayView.PlayerCreatedListener() {
                @Override
                public void onMediaPlayerCreated() {
                    mediaPlayView.setPlayerButtonStatus();
                    mediaPlayView.playLocalVideo(playUrl);
                }
            });
        }
    }

    private void initView() {
        back_img = (TextView) findViewById(R.id.id_publish_preview_vedio_back);
        mediaPlayView = (MediaPlayViewFullScreen) findViewById(R.id.id_publish_preview_vedio);
        delImageView = (ImageView) findViewById(R.id.id_publish_preview_vedio_del);
        btnClose = (ImageView) findViewById(R.id.close_btn);

        // All three views share this activity's onClick, which tells them apart by view id.
        back_img.setOnClickListener(this);
        delImageView.setOnClickListener(this);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_publish_preview_vedio_back) {
            finish();
        } else if (id == R.id.id_publish_preview_vedio_del) {
            // Clears the shared selection, hides the preview, then posts "publish_photo_refresh"
            // so subscribers can refresh from the emptied list. The activity is still registered
            // until onStop, so its own String handlers also receive this post.
            Bimp.clearSelectedPhotoList();
            delImageView.setVisibility(View.GONE);

            mediaPlayView.setVisibility(View.GONE);
            EventBus.getDefault().post("publish_photo_refresh");

            finish();
        } else if (id == R.id.close_btn) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayView != null) {
            // Lets the player view tear down its playback when the activity is destroyed.
            mediaPlayView.clearMediaPlay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void afterPlayClick() {
        // Each play click starts again from the same local path; no playback position is kept
        // here.
        mediaPlayView.playLocalVideo(playUrl);
    }

    @Override
    public void afterFullScreenClick(int playPosition) {
        // In portrait the click requests landscape, otherwise portrait, so repeated clicks
        // alternate; each branch also swaps the full-screen button icon.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mediaPlayView != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Metrics are read after the change, so for example a 1080x1920 portrait display
            // reports 1920x1080 in landscape, and the player surface is sized to match.
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenStatus = getResources().getConfiguration().orientation;
            if (screenStatus == Configuration.ORIENTATION_PORTRAIT) {
                portraitFullScreen(displayMetrics, screenStatus);
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                mediaPlayView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mediaPlayView.setParentSurfaceViewScreen(displayMetrics.widthPixels, displayMetrics.heightPixels);
            }
        }
    }

    public void portraitFullScreen(DisplayMetrics displayMetrics, int screenStatus) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        RelativeLayout.LayoutParams lpm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Unlike the landscape branch, portrait also centres the player vertically within its
        // parent.
        lpm.addRule(RelativeLayout.CENTER_VERTICAL);
        mediaPlayView.setLayoutParams(lpm);
        mediaPlayView.setParentSurfaceViewScreen(displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here, and it finishes the activity; other keys go to the
        // default handling.
        if (
                keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so String events are delivered
        // only while the activity is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * EventBus calls onEvent on the posting thread and onEventMainThread on the main thread; both
     * only log the received string.
     */
    public void onEvent(String data) {
        L.e("PublishVideoPreviewActivity onEvent:" + data);
    }

    public void onEventMainThread(String data) {
        L.e("PublishVideoPreviewActivity onEvent:" + data);
    }
}
