/*
 * Abstract RelativeLayout that inflates a video layout and plays media on its SurfaceView through
 * the MediaPlayer from getMediaPlayer, driving a seek bar, time labels, a bottom control bar and
 * play buttons. playVideo picks a source: a complete local cache, a partial cache fed by a
 * VideoDownloader whose onCacheReady and onCacheUpdate callbacks start or resume playback, or the
 * remote URL while subclasses start downloading. Each source path resets the player and calls
 * prepareAsync; onPrepared then seeks to a saved playPosition or pending seekPosition, sets up the
 * seek bar once per session and starts a 100 ms progress loop on mHandler. Subclasses supply
 * surface sizing, bottom-bar and play-button states, and the download start.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lordenix.android.R;
import com.lordenix.android.application.Constants;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;
import com.lordenix.android.utils.ToolUtils;

import java.io.IOException;

public abstract class BaseMediaPlayView extends RelativeLayout implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, VideoDownloader.VideoCacheController {

    public RelativeLayout media_bottomBar;
    public SeekBar seekBar;
    public ImageButton playBtn; //video_play_btn
    public ImageButton video_play_bottom_btn;
    public ImageView fullScreenBtn;
    public SurfaceView surfaceView;
    public TextView loadingCircles;
    public TextView loadingCirclesReduce;
    /**
     * True once onPrepareFinished has set up the seek bar for the current session; clearMediaPlay
     * and stopMediaPlayer clear it so the next prepare repeats that setup.
     */
    public boolean seekBarAutoFlag = false;
    /**
     * Resume point in milliseconds, with -1 meaning none; set on pause or on error and consumed
     * (reset to -1) by onPrepareFinished or onClickPlay.
     */
    public int playPosition = -1;
    public ImageView loading;
    public Handler mHandler = new Handler();
    /**
     * Posted by autoHideBottomBar after 3 s; hideAndShowBottomBar removes it so a pending fade-out
     * cannot hide a bar it has just shown.
     */
    Runnable hideBottomRunnable = new Runnable() {
        @Override
        public void run() {
            hideBottomBar();
        }
    };
    public AudioManager am;
    public SimpleDraweeView videoThumb;
    /**
     * Guards getCurrentPosition and clearMediaPlay from querying an unprepared player; cleared
     * before every reset and set only after start in onPrepareFinished.
     */
    boolean isPrepared = false;
    public PlayClickListener listener; //外界传过来的监听器
    public OnTouchClickListener onTouchClickListener;
    public PlayerCreatedListener playerCreatedListener;
    /**
     * Progress loop: while playing, it writes the position into the seek bar and the remaining
     * time into loadingCirclesReduce, then reposts itself every 100 ms. It ends by itself once
     * playback stops, and pause and stop also remove it explicitly.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (isPlay()) {
                    int position = getCurrentPosition();
                    seekBar.setProgress(position);
                    loadingCirclesReduce.setText(TimeUtils.getMediaplayDuartion(getDuration()
                            - position));
                    mHandler.postDelayed(this, 100);
                }
            } catch (Exception e) {
                L.d("video", " error on runnable");
                e.printStackTrace();
            }
        }
    };

    /**
     * Last fromUser flag seen by the seek bar listener, read in onStopTrackingTouch to tell a user
     * drag from progress set by the loop.
     */
    boolean isFromUser = false;
    String playKey;
    public VideoDownloader videoDownloader;
    String cacheUrl;
    String remoteUrl;

    /**
     * Target in ms of a user seek that waits for cached data, with 0 meaning none; consumed by
     * onPrepareFinished or onCacheUpdate and zeroed on errors and on completion.
     */
    int seekPosition = 0;
    /**
     * Set when onMediaError falls back to the remote URL, so the next onCompletion is ignored
     * instead of resetting the controls, and the loading animation is kept.
     */
    boolean isRetry = false;
    private Context context;
    /**
     * Latest download progress 0–100 from onCacheUpdate; playVideo compares it with 80, and
     * onCacheReady compares it with the seek target's share of the duration.
     */
    int cachePercent = 0;

    public BaseMediaPlayView(Context context) {
        super(context);
        //初始化view
        LayoutInflater.from(context).inflate(R.layout.layout_mediaplay_view, this);
        // Assigned before initViews, which reads it to fetch the AudioManager.
        this.context = context;
        initViews();
        initSurfaceView();
    }

    public BaseMediaPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_mediaplay_view, this);
        this.context = context;
        initViews();
        initSurfaceView();
    }

    /**
     * Makes the surface non-focusable and hides the centre play button; it does not remove a click
     * listener set earlier by setSurfaceViewFousable.
     */
    public void setSurfaceViewUnFousable() {
        surfaceView.setFocusable(false);
        playBtn.setVisibility(GONE);
    }

    /**
     * Lets taps on the surface reach onClick, which shows a hidden bottom bar, and shows the
     * centre play button.
     */
    public void setSurfaceViewFousable() {
        surfaceView.setOnClickListener(this);
        playBtn.setVisibility(VISIBLE);
    }

    private void initViews() {
        videoThumb = (SimpleDraweeView) findViewById(R.id.player_thumbil_iv);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        loading = (ImageView) findViewById(R.id.media_loading);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Stays disabled until onPrepareFinished sets its max to the duration.
        seekBar.setEnabled(false);
        playBtn = (ImageButton) findViewById(R.id.video_play_btn);
        fullScreenBtn = (ImageView) findViewById(R.id.fullscreen_play);
        fullScreenBtn.setOnClickListener(this);
        media_bottomBar = (RelativeLayout) findViewById(R.id.media_bottomBar);
        video_play_bottom_btn = (ImageButton) findViewById(R.id.video_play_bottom_btn);
        loadingCircles = (TextView) findViewById(R.id.loading_time);
        loadingCirclesReduce = (TextView) findViewById(R.id.loading_time_reduce);

        video_play_bottom_btn.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void initSurfaceView() {
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The callback rebinds the player each time the surface is created, so playback can only
        // be set up after that point.
        surfaceHolder.addCallback(new SurfaceCallback());
        surfaceHolder.setKeepScreenOn(true);
    }


    /**
     * Stops any playback, detaches the previous display, resets the player and binds it to the new
     * surface with this view as prepared and completion listener.
     */
    private void createMediaPlayer(SurfaceHolder holder) {
        MediaPlayer mediaPlayer = getMediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.setDisplay(null);
        mediaPlayer.reset();
        mediaPlayer.setDisplay(holder);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        L.d("video", "create media player.  set display:" + this);
    }

    /**
     * Every player call in this class goes through here, so a subclass can override it to supply
     * another MediaPlayer.
     */
    protected MediaPlayer getMediaPlayer() {
        return YPlayer.getMediaPlayer();
    }

    public void setPlayPosition(int position) {
        this.playPosition = position;
    }

    /**
     * 获得当前播放位置
     */
    public int getCurrentPosition() {
        // Yields 0 before preparation or when the player throws IllegalStateException, so callers
        // that save playPosition get 0 instead of an exception.
        int i = 0;
        try {
            if (isPrepared) {
                i = getMediaPlayer().getCurrentPosition();
            }
        } catch (IllegalStateException ill) {
            L.e("video", " get current position error. /n" + ill.getMessage());

        }
        return i;
    }

    /**
     * 获得媒体总时长
     */
    public int getDuration() {
        // The player reports -1 when no duration is available; this maps it to 0 so the seek bar
        // max and time labels stay non-negative.
        return getMediaPlayer().getDuration() == -1 ? 0 : getMediaPlayer().getDuration();
    }

    /**
     * 隐藏控制条
     * 渐变透明动画效果实现
     */
    public void hideBottomBar() {
        // The bar becomes INVISIBLE only when the fade-out ends, so hideAndShowBottomBar sees
        // INVISIBLE only after a complete fade.
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_2s);
        AlphaAnimation mAlpha = (AlphaAnimation) mAnimation;
        mAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                media_bottomBar.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        media_bottomBar.startAnimation(mAlpha);
    }
    /**
     * 显示控制条（动画效果实现）
     */
    public void showBottomBar() {
        // The bar is made visible at animation start so the fade-in is actually drawn.
        Animation mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_2s);
        AlphaAnimation mAlpha = (AlphaAnimation) mAnimation;
        mAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                media_bottomBar.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        media_bottomBar.startAnimation(mAlpha);
    }


    private void showLoading() {
        // Posted through mHandler rather than run directly, so the animation change runs on the
        // thread that created the view even when called from another one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToolUtils.startAnimation(loading);

            }
        });

    }

    private void hideLoading() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ToolUtils.stopAnimation(loading);
            }
        });

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the progress loop, the pending hide and any posted loading changes, so none of
        // them touch views after detach.
        mHandler.removeCallbacksAndMessages(null);

        L.d("video", " MediaPlayView on detached from window");
    }

    /**
     * Derives remote, partial-cache and complete-cache locations from the key. A complete cache
     * plays locally; otherwise, with caching enabled, a VideoDownloader is created or resumed and
     * playback waits for its callbacks unless more than 80% is already cached; with caching off
     * the remote URL streams while startDownLoading runs.
     */
    public void playVideo(String urlKey) {
        playKey = urlKey;
        remoteUrl = MediaUtils.getRemoteUrl(urlKey);
        cacheUrl = MediaUtils.getUnCompleteLocalUrl(urlKey);

        if (MediaUtils.isLocalCacheExisted(playKey)) {
            playLocalVideo(MediaUtils.getCompleteLocalUrl(playKey));
        } else {
            if (Constants.VIDEO_CACHE_PLAYER) {
                showLoading();
                playBtn.setVisibility(GONE);

                // One downloader per view: a canceled one is resumed and given this view as
                // listener again rather than replaced.
                if (videoDownloader == null) {
                    videoDownloader = new VideoDownloader(this, urlKey);
                } else if (videoDownloader.isDownloadCanceled()) {
                    videoDownloader.resumeDownloading();
                    videoDownloader.setCacheListener(this);
                }
                // cachePercent keeps its value from earlier downloads in this view, so 85 starts
                // the partial file immediately, while a fresh view has 0 and waits for
                // onCacheReady.
                if (cachePercent > 80) {
                    playLocalVideo(cacheUrl);
                }
                // Installed on every cached play. The position is saved first so onPrepareFinished
                // can resume there; extra -1004 re-prepares from the partial cache through
                // onCacheReady, and Integer.MIN_VALUE goes to onMediaError with 2016, which
                // retries remotely. Returning false lets the player go on to report completion.
                getMediaPlayer().setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        playPosition = getCurrentPosition();
                        L.d("video", " on error:" + extra + " in position:" + playPosition);
                        if (extra == -1004) {
                            L.d("video", "-1004. play position;" + playPosition);
                            onCacheReady();
                        } else if (extra == Integer.MIN_VALUE) {
                            onMediaError(2016, extra);
                        }
                        seekPosition = 0;
                        return false;
                    }
                });

            } else {
                playRemoteVideo(remoteUrl);
                startDownLoading();
            }
        }
    }

    public void startVideoDownloader() {
        // Three seconds later, creates a downloader with no listener if none exists yet, so the
        // file is cached without driving playback.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoDownloader == null) {
                    videoDownloader = new VideoDownloader(null, playKey);
                }
            }
        }, 3000);
    }

    public void stopDownloading() {
        if (videoDownloader != null) {
            videoDownloader.finishVideoDownloader();
        }
    }

    /**
     * Called when caching is off, after remote playback has been started.
     */
    abstract void startDownLoading();


    /**
     * Shows the pause icon on the bottom button, marking the state as playing.
     */
    public void setPlayerButtonStatus() {
        video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_pause);
    }

    /**
     * Resets the player and prepares the file asynchronously, with onPrepared continuing from
     * there; if setting the source throws, it falls back to the remote URL when playVideo has set
     * one.
     */
    public void playLocalVideo(String localUrl) {

        L.d("video", " play local video:" + localUrl);
        MediaPlayer mediaPlayer = getMediaPlayer();
        showLoading();
        playBtn.setVisibility(GONE);
        try {
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(localUrl);
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            if (e.getMessage() != null) {
                L.e("video", e.getMessage());
            }
            if (remoteUrl != null) {
                playRemoteVideo(remoteUrl);
            }

        }
    }

    /**
     * Same as playLocalVideo, but the file is set to loop.
     */
    public void playLocalVideoLooping(String localUrl) {

        L.d("video", " play local video:" + localUrl);
        MediaPlayer mediaPlayer = getMediaPlayer();
        showLoading();
        playBtn.setVisibility(GONE);
        try {
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(localUrl);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                L.e("video", e.getMessage());
            }
            if (remoteUrl != null) {
                playRemoteVideo(remoteUrl);
            }
        }
    }

    /**
     * Streams from the URL; exceptions while setting the source are only logged, with no fallback.
     */
    public void playRemoteVideo(String remoteUrl) {
        L.d("video", " play remote video:" + remoteUrl);
        MediaPlayer mediaPlayer = getMediaPlayer();
        showLoading();
        playBtn.setVisibility(GONE);
        try {
            isPrepared = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(remoteUrl);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (e.getMessage() != null) {
                L.e("video", e.getMessage());
            }
        }
    }

    /**
     * 清空播放，但是不释放资源。（停止播放）
     */
    public void clearMediaPlay() {
        L.d("video", "clearMediaPlay");
        seekBarAutoFlag = false;
        // The isPrepared check keeps stop from being called before preparation has finished; the
        // player stays allocated for reuse.
        if (isPrepared) {
            if (getMediaPlayer().isPlaying()) {
                getMediaPlayer().stop();
            }
        }
        playPosition = -1;
        L.d("video", "clear media player");
    }


    /**
     * 缓冲完成，准备播放时回调
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        onPrepareFinished();
    }

    /**
     * A pending resume point (playPosition) takes priority over a pending seek (seekPosition), and
     * whichever is used is reset. The seek bar is set up only once per session through
     * seekBarAutoFlag; then playback starts, the progress loop begins after 100 ms and subclasses
     * update the bottom bar.
     */
    public void onPrepareFinished() {
        loading.setVisibility(GONE);
        playBtn.setVisibility(GONE);
        MediaPlayer mediaPlayer = getMediaPlayer();
        L.d("video", " on prepare finished. play position:" + playPosition);
        if (playPosition >= 0) {
            setPlayerButtonStatus();
            mediaPlayer.seekTo(playPosition);
            playPosition = -1;
        } else if (seekPosition != 0) {
            setPlayerButtonStatus();
            mediaPlayer.seekTo(seekPosition);
            seekPosition = 0;
        }
        if (!seekBarAutoFlag) {
            seekBarAutoFlag = true;
            seekBar.setMax(getDuration());
            seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
            seekBar.setEnabled(true);
            loadingCircles.setText("00:00");
            loadingCirclesReduce.setText(TimeUtils.getMediaplayDuartion(getDuration()));
            playBtn.setOnClickListener(this);
            fullScreenBtn.setOnClickListener(this);
            mediaPlayer.setVolume(1.0f, 1.0f);
            // Subclasses size the surface to this view's current width and height.
            setSurfaceViewScreen(getWidth(), getHeight());
        }
        mHandler.postDelayed(runnable, 100);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.start();
        // Set only after start, so getCurrentPosition keeps returning 0 until the player is
        // running.
        isPrepared = true;
        setBottomStatus();
    }

    abstract void setSurfaceViewScreen(int width, int height);

    abstract void setBottomStatus();

    abstract void setPlayBtnStatus();

    public void autoHideBottomBar() {
        // Hides the bar after 3 s unless hideAndShowBottomBar removes the callback first.
        mHandler.postDelayed(hideBottomRunnable, 3000);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        L.d("video", " on buffering update:" + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        L.d("video", "video onCompletion.");
        // A completion that follows a remote retry is ignored once, leaving the controls in their
        // loading state while the retry prepares.
        if (isRetry) {
            isRetry = false;
        } else {
            // Normal end: rewind the seek bar, drop any pending seek and show the start icons.
            seekBar.setProgress(0);
            seekPosition = 0;
            hideLoading();
            video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_start);
            setPlayBtnStatus();
        }

    }


    // 播放状态判断
    public boolean isPlay() {
        return getMediaPlayer().isPlaying();
    }


    public void stopMediaPlayer() {
        L.d("video", "video stopMediaPlayer. no runnable");
        // The progress loop is removed first so it cannot rewrite the seek bar after it is reset
        // to 0; the downloader is finished last.
        mHandler.removeCallbacks(runnable);
        seekBarAutoFlag = false;
        seekBar.setProgress(0);
        clearMediaPlay();
        setPlayBtnStatus();
        video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_start);
        stopDownloading();
    }

    public void hideAndShowBottomBar() {
        // Acts only when the bar is fully hidden; a visible bar and its pending hide are left
        // untouched.
        if (media_bottomBar.getVisibility() == INVISIBLE) {
            mHandler.removeCallbacks(hideBottomRunnable);
            showBottomBar();
        }
    }

    public void pauseMediaPlayer() {
        L.d("video", " pause media. no runnable");
        mHandler.removeCallbacks(runnable);
        // Saving the position lets onClickPlay resume with start() instead of reloading, since
        // playPosition >= 0 and isPrepared both hold afterwards.
        playPosition = getCurrentPosition();
        getMediaPlayer().pause();
        video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_start);
        setPlayBtnStatus();
    }

    /**
     * Like pauseMediaPlayer, but first reveals the bottom bar if it is hidden.
     */
    public void pauseMediaPlayerOutofScreen() {
        L.d("video", " pause media, no runnable");
        hideAndShowBottomBar();
        mHandler.removeCallbacks(runnable);
        playPosition = getCurrentPosition();
        getMediaPlayer().pause();
        video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_start);
        setPlayBtnStatus();
    }

    public void setPlayBtnVisibilityForRecord() {
        playBtn.setVisibility(VISIBLE);
    }

    /**
     * Scales the video height to the screen width keeping the aspect ratio, e.g. width 1080 with a
     * 1280x720 video gives 1080*720/1280 = 607 after integer division.
     */
    public int getPoVideoScreenHeight(int screenWidth, int videoWidth, int videoHeight) {
        int displayWith = screenWidth;
        int mVideoWidth = videoWidth;
        int mVideoHeight = videoHeight;
        return displayWith * mVideoHeight / mVideoWidth;
    }

    public void onClickPlay() {
        video_play_bottom_btn.setImageResource(R.mipmap.fullscreen_pause);

        // A paused, prepared player resumes in place; otherwise the listener is asked to start
        // playback and the loading UI replaces the thumbnail. onClick only calls this when
        // listener is set.
        if (!getMediaPlayer().isPlaying()) {
            if (playPosition >= 0 && isPrepared) {
                getMediaPlayer().start();
                mHandler.postDelayed(runnable, 100);
                playBtn.setVisibility(GONE);

                playPosition = -1;
                setBottomStatus();
            } else {
                //设置播放按钮和顶部显示图
                listener.afterPlayClick();
                setPlayerButtonStatus();
                playBtn.setVisibility(GONE);
                loading.setVisibility(VISIBLE);
                videoThumb.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The play buttons toggle pause and play, and the fullscreen icon passes the current
        // position out; both do nothing without a listener.
        switch (v.getId()) {
            case R.id.surfaceView:
                hideAndShowBottomBar();
                break;
            case R.id.video_play_bottom_btn:
            case R.id.video_play_btn:
                if (listener != null) {
                    if (isPlay()) {
                        pauseMediaPlayer();
                    } else {
                        onClickPlay();
                    }
                }
                break;
            case R.id.fullscreen_play:
                if (listener != null) {
                    listener.afterFullScreenClick(getCurrentPosition());
                }
                break;
        }
    }

    @Override
    public void onCacheReady() {
        //首先，如果开启了断点播放，需要判断缓存是否大于当前断点需要的缓存
        if (seekPosition != 0) {
            // Cache share needed for the seek target, e.g. seeking to 30000 ms of 120000 ms gives
            // 25, so preparation waits until at least 25% is cached and the method returns without
            // preparing.
            int needCache = seekPosition * 100 / getDuration();
            if (cachePercent < needCache) {
                L.d("video", " on cache ready , but cache is not enough");
                return;
            }
        }

        loading.setVisibility(GONE);
        try {
            // If already playing, the current source is kept; otherwise the partial cache file is
            // prepared and onPrepared resumes from playPosition or seekPosition.
            if (isPlay()) {
                L.d("video", " media is already playing. return");
            } else {
                MediaPlayer mediaPlayer = getMediaPlayer();
                String local = MediaUtils.getUnCompleteLocalUrl(playKey);
                isPrepared = false;
                mediaPlayer.reset();
                mediaPlayer.setDataSource(local);
                mediaPlayer.prepareAsync();
            }
        } catch (IOException ioe) {
            getMediaPlayer().reset();
            onMediaError(2016, 0);
            L.e("mediaPlayView", ioe == null ? "io exception occurred. " : ioe.getMessage());
        } catch (IllegalStateException e) {
            getMediaPlayer().reset();
            onMediaError(2016, 0);
            L.e("video", " illegal state exception");
        }
    }

    public void onMediaError(int what, int extra) {
        // Clears the pending seek and every handler task, then for what 2016 or 2017 with a known
        // remote URL restarts from the network and marks the retry; the loading animation is
        // hidden only when isRetry is false.
        L.e("video", "on error listener occur what:" + what + " extra:" + extra);
        seekPosition = 0;
        mHandler.removeCallbacksAndMessages(null);
        if ((what == 2016 || what == 2017)
                && !TextUtils.isEmpty(remoteUrl)) {
            isRetry = true;
            playRemoteVideo(remoteUrl);
            L.d("video", " ^^^^^^^^^^^^^^^^^^^^ on media error. replay network. is video downloader is canceled: ");
        }
        if (!isRetry) {
            hideLoading();
        }
    }

    @Override
    public void onCacheLoading() {
        showLoading();

    }

    @Override
    public void onCacheUpdate(int percent) {
        // At 100% a waiting seek is applied directly to the current player, and playback resumes
        // with the progress loop.
        cachePercent = percent;
        L.d("video", " on cache update." + percent);
        if (percent == 100 && seekPosition != 0) {
            getMediaPlayer().seekTo(seekPosition);
            getMediaPlayer().start();
            mHandler.postDelayed(runnable, 100);
            L.d("video", " cache is 100%. replay seek to position." + seekPosition);
            seekPosition = 0;
        }
    }


    /**
     * Pauses during a drag and seeks on release; with caching on and the file not fully cached, a
     * user drag is stored in seekPosition to wait for onCacheUpdate at 100% or for onCacheReady.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            isFromUser = fromUser;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (isPlay()) {
                getMediaPlayer().pause();
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            L.d("video", " on stop tracking touch");
            if (isFromUser && videoDownloader != null && Constants.VIDEO_CACHE_PLAYER) {
                if (cachePercent < 100) {
                    showLoading();
                    seekPosition = seekBar.getProgress();
                    L.d("video", " wait downloading. seek Position:" + seekPosition);
                } else {
                    getMediaPlayer().seekTo(seekBar.getProgress());
                    getMediaPlayer().start();
                    mHandler.postDelayed(runnable, 100);
                }
            } else {
                getMediaPlayer().seekTo(seekBar.getProgress());
                getMediaPlayer().start();
                mHandler.postDelayed(runnable, 100);
            }
        }

    }

    public void setPlayListener(PlayClickListener listener) {
        this.listener = listener;
    }

    public void setOnTouchClickListener(OnTouchClickListener onTouchClickListener) {
        this.onTouchClickListener = onTouchClickListener;
    }

    public void setPlayerCreatedListener(PlayerCreatedListener listener) {
        this.playerCreatedListener = listener;
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            L.d("video", "surface changed:" + this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Each new surface rebinds the player and shows the thumbnail; isPrepared is cleared
            // because createMediaPlayer has reset the player.
            createMediaPlayer(holder);
            videoThumb.setVisibility(VISIBLE);
            isPrepared = false;
            if (playerCreatedListener != null) {
                playerCreatedListener.onMediaPlayerCreated();
            }
            L.d("video", "surface created." + this);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            L.d("video", "surface destroyed." + this);
        }
    }

    public interface OnTouchClickListener {
        void onTouchClick();
    }

    public interface PlayClickListener {
        void afterPlayClick();

        void afterFullScreenClick(int position);
    }


    public interface PlayerCreatedListener {
        void onMediaPlayerCreated();
    }
}
