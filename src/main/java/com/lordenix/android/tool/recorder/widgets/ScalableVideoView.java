/*
 * Renders video from the MediaPlayer returned by YPlayer.getMediaPlayer() onto a TextureView, and
 * scales the picture with a matrix chosen by ScalableType. The view keeps no player of its own, so
 * every method fetches it again. setDataSource, setCacheSource and init reset that player and
 * register this view for video-size and surface-texture callbacks. When the texture becomes
 * available, a Surface wrapping it is handed to the player, and each size report is turned into a
 * transform by ScaleManager. The status field records the last start, pause, stop or release, and
 * detaching from the window releases the player.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.lordenix.android.R;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.media.scalablevideoview.ScalableType;
import com.lordenix.android.tool.recorder.widgets.Scale.ScaleManager;
import com.lordenix.android.tool.recorder.widgets.Scale.Size;

import java.io.IOException;

public class ScalableVideoView extends TextureView
        implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnVideoSizeChangedListener{
    private static final String VIDEO_TAG = "video";
    /**
     * Created in onSurfaceTextureAvailable and released and cleared in onSurfaceTextureDestroyed.
     */
    private Surface mSurface;

    /**
     * Set from the XML attribute in the constructor or by setScalableType, and read each time the
     * video is rescaled.
     */
    protected ScalableType mScalableType = ScalableType.NONE;
    /**
     * Notified after the superclass handles attach and detach.
     */
    VideoViewStateListener viewStateListener;

    public ScalableVideoView(Context context) {
        this(context, null);
        Log.d(VIDEO_TAG, " ScalableVideoView is created");
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0,0);
            if(a != null){
                // Index 0 of the scaleStyle attributes is read as a ScalableType ordinal: a stored
                // 0 selects the first constant. A value outside the enum's range throws when the
                // array is indexed.
                int scaleType = a.getInt(0, ScalableType.NONE.ordinal());
                a.recycle();
                mScalableType = ScalableType.values()[scaleType];
                // The view is made non-opaque only when attributes were supplied.
                setOpaque(false);
            }
        }
    }

    public MediaPlayer getMediaPlayer() {
        return YPlayer.getMediaPlayer();
    }

    public void setViewStateListener(VideoViewStateListener viewStateListener) {
        this.viewStateListener = viewStateListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(VIDEO_TAG, " on detached from window");
        // release() resets the player on the calling thread before the listener's onDetached is
        // called.
        release();
        if (viewStateListener != null)
            viewStateListener.onDetached();
        Log.d(VIDEO_TAG, "scalable video view onDetached From window");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(VIDEO_TAG, " on attached from window");
        if (viewStateListener != null)
            viewStateListener.onAttached();
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Log.d(VIDEO_TAG, " onSaveInstanceState");
        Bundle bundle = new Bundle();
        // The playback position is saved next to the superclass state, and onRestoreInstanceState
        // reads it back into currentPosition.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("currentPosition", getCurrentPosition());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Log.d(VIDEO_TAG, " onRestored Instance State" + state);

        // A state that is not a Bundle goes to the superclass unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt("currentPosition");
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is created each time a texture becomes available, and
        // onSurfaceTextureDestroyed releases it.
        Surface surface = new Surface(surfaceTexture);
        mSurface = surface;
        MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            Log.d(VIDEO_TAG, " on surface to media player");
            mMediaPlayer.setSurface(surface);
            // Before the player knows its video size, both dimensions read as 0 and scaleVideoSize
            // returns at once. The later onVideoSizeChanged callback then applies the scale.
            scaleVideoSize(mMediaPlayer.getVideoWidth(), getVideoHeight());
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " on surface texture available.  /n" + ill.getMessage());
        }
        setKeepScreenOn(true);
        Log.d(VIDEO_TAG, "onSurfaceTextureAvailable. media player set surface width:" + width + " height:" + height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(VIDEO_TAG, "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(VIDEO_TAG, "onSurfaceTextureDestroyed.");
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /*******将视频等比显示*******/
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        // Receives every size the player reports, because setDataSource, setCacheSource and init
        // register this view as its listener.
        scaleVideoSize(width, height);

        Log.d(VIDEO_TAG, " on video size changed. mp:" + mp + " width:" + width + " height:" + height);
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // A zero dimension means the size is not known yet. The current transform is kept.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // The view size is read at call time. onSurfaceTextureSizeChanged only logs, so a later
        // resize of the view is not rescaled here.
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        // A null matrix leaves whatever transform was set before.
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    /******设置播放源 ********/
    public void setDataSource(String url) throws IOException {
        MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            // reset() returns the player to Idle, the only state in which MediaPlayer accepts
            // setDataSource.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            setSurfaceTextureListener(this);
            Log.d(VIDEO_TAG, " set data source. media player reset");
        } catch (Exception io) {
            mMediaPlayer.reset();
            Log.e(VIDEO_TAG, " set data source exception. media reset./n" + io.getMessage());
            io.printStackTrace();
            throw io instanceof IOException ? (IOException) io : new IOException(io);
        }
    }

    public void setDataSource(Context context, Uri url) throws IOException {
        MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(context, url);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            setSurfaceTextureListener(this);
            Log.d(VIDEO_TAG, " set data source. media player reset");
        } catch (Exception io) {
            mMediaPlayer.reset();
            Log.e(VIDEO_TAG, " set data source exception. media reset./n" + io.getMessage());
            io.printStackTrace();
            throw io instanceof IOException ? (IOException) io : new IOException(io);
        }
    }

    /**
     * Unlike setDataSource, this also starts asynchronous preparation, and it does nothing while
     * the player is playing. The listeners are still registered in that case. Only
     * IllegalStateException is caught; an IOException from setDataSource propagates without a
     * reset.
     */
    public void setCacheSource(String url) throws IOException {
        MediaPlayer mMediaPlayer = getMediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        setSurfaceTextureListener(this);
        try {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();
                Log.d(VIDEO_TAG, " set cache source .media player reset");
            }
        } catch (IllegalStateException e) {
            mMediaPlayer.reset();
            Log.e(VIDEO_TAG, " play cache source exception. media reset./n" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Resets the player and registers the callbacks without giving it a source.
     */
    public void init() {
        MediaPlayer mMediaPlayer = getMediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        setSurfaceTextureListener(this);
        Log.d(VIDEO_TAG, "media player init. media player reset");
    }

    public void setScalableType(ScalableType scalableType) {
        this.mScalableType = scalableType;
        Log.d("VC", "===" + getVideoWidth() + "========" + getVideoHeight());
        // Reapplies the scale at once using the player's current video size; this has no effect
        // while that size is 0.
        scaleVideoSize(getVideoWidth(), getVideoHeight());
    }

    public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener onPreparedListener) {
        getMediaPlayer().setOnPreparedListener(onPreparedListener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        getMediaPlayer().setOnErrorListener(onErrorListener);
    }


    /**
     * Needs a data source to be set first. Completion arrives through the listener given to
     * setOnPreparedListener, and a state error is only logged.
     */
    public void prepareAsync() {
        try {
            getMediaPlayer().prepareAsync();
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " prepare async error. /n" + ill.getMessage());
        }
    }

    /**
     * Returns 0 when the player is in a state that cannot report a position.
     */
    public int getCurrentPosition() {
        int currentPosition = 0;
        try {
            currentPosition = getMediaPlayer().getCurrentPosition();
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " get current position error. /n" + ill.getMessage());
        }
        return currentPosition;
    }


    public int getDuration() {
        int duration = 0;
        try {
            // A duration of -1, which the player reports when the length is unknown, is turned
            // into 0.
            if (getMediaPlayer().getDuration() != -1) {
                duration = getMediaPlayer().getDuration();
            }
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " get duration error. /n" + ill.getMessage());
        }
        return duration;
    }

    /**
     * Unlike the position and duration getters, the size getters do not catch state errors.
     */
    public int getVideoHeight() {
        return getMediaPlayer().getVideoHeight();
    }

    public int getVideoWidth() {
        return getMediaPlayer().getVideoWidth();
    }

    public boolean isPlaying() {
        boolean playing = false;
        try {
            playing = getMediaPlayer().isPlaying();
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " is playing error. /n" + ill.getMessage());
        }
        return playing;
    }


    /**
     * seekTo, setLooping and setVolume pass straight to the player without catching exceptions.
     */
    public void seekTo(int ms) {
        getMediaPlayer().seekTo(ms);
    }

    public void setLooping(boolean looping) {
        getMediaPlayer().setLooping(looping);
    }

    public void setVolume(float left, float right) {
        getMediaPlayer().setVolume(left, right);
    }

    public static final int STATUS_PAUSE = 0;
    public static final int STATUS_STOP_RELEASE = 1;
    public static final int STATUS_START = 2;

    /**
     * Updated by pause, start, release and stop. stop sets it from a background thread, so
     * the change is not immediate.
     */
    private volatile int status = STATUS_STOP_RELEASE;

    public int getStatus() {
        return status;
    }

    /**
     * Acts only while the player is playing; otherwise status is left unchanged. A state error
     * resets the player and marks it stopped and released.
     */
    public void pause() {
        MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                status = STATUS_PAUSE;
            }
        } catch (IllegalStateException ill) {
            mMediaPlayer.reset();
            status = STATUS_STOP_RELEASE;
            Log.e(VIDEO_TAG, "  pause media media player reset. /n" + ill.getMessage());

        }
    }

    /**
     * Returns the remaining time in milliseconds while playing. For example, a duration of 60000
     * and a position of 15000 give 45000. It returns 0 when the player is not playing or when the
     * check throws.
     */
    public long getUpdatedPosition(){
        long stamp = 0;
        try{
            if(getMediaPlayer().isPlaying()){
                stamp = getDuration() - getCurrentPosition();
            }
        }catch (IllegalStateException ill){
            ill.getStackTrace();
        }
        return stamp;
    }

    public void start() {
        try {
            getMediaPlayer().start();
            // Status changes only if start() did not throw.
            status = STATUS_START;
        } catch (IllegalStateException ill) {
            Log.e(VIDEO_TAG, " start media player error. /n" + ill.getMessage());
        }
    }

    public void release() {
        // Runs on the calling thread, so getStatus() read right after this call returns the new
        // value.
        MediaPlayer mMediaPlayer = getMediaPlayer();
        // Clears the display before reset() returns the player to Idle. mSurface itself is
        // released only when the texture is destroyed.
        mMediaPlayer.setDisplay(null);
        mMediaPlayer.reset();
        status = STATUS_STOP_RELEASE;
        Log.d(VIDEO_TAG, "release video");

    }

    /**
     * Returns at once; the player is stopped on a new thread. getStatus() read right afterwards
     * can still return the previous value.
     */
    public void stop() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayer mMediaPlayer = getMediaPlayer();
                mMediaPlayer.stop();
                status = STATUS_STOP_RELEASE;
                Log.d(VIDEO_TAG, "stop video");
            }
        }).start();

    }

    /**
     * Filled by onRestoreInstanceState from the saved Bundle.
     */
    int currentPosition = 0;

    public interface VideoViewStateListener {
        void onAttached();

        void onDetached();
    }

    public interface MediaPositionGetter {
        void getPosition(int position);

    }


}
