/*
 * Plays video on a TextureView by wrapping the view's SurfaceTexture in a Surface and handing it
 * to the MediaPlayer from YPlayer.getMediaPlayer(). The view is then transformed so the video fits
 * according to a ScalableType taken from XML or set in code. setDataSource, setCacheSource or init
 * must run first: they register this view as both surface-texture listener and video-size
 * listener. When the texture becomes available the surface is attached and the transform computed,
 * and the first rendered frame notifies a SurfaceForMediaListener. An int status lets pause, stop
 * and release skip calls that do not fit the player's state, and most player errors reset it into
 * STATUS_RESET.
 */
package com.lordenix.android.media.scalablevideoview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.lordenix.android.R;
import com.lordenix.android.media.YPlayer;
import com.lordenix.android.tool.recorder.widgets.Scale.ScaleManager;
import com.lordenix.android.tool.recorder.widgets.Scale.Size;
import com.lordenix.android.utils.L;

import java.io.IOException;

/**
 * 缩放视频的TextureView
 */

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATUS_INITIAL = -1;//初始状态
    public static final int STATUS_PAUSE = 0;//暂停
    public static final int STATUS_START = 1;//开始
    public static final int STATUS_STOP = 2;//停止
    public static final int STATUS_RESET = 3;//状态异常
    protected ScalableType mScalableType = ScalableType.NONE;
    /**
     * Starts at 2 (STATUS_STOP), so before any surface is attached pause and stop return at once,
     * while release goes ahead and resets the player.
     */
    private int status = 2;
    /**
     * Playback position in milliseconds, filled from the saved Bundle in onRestoreInstanceState.
     */
    int currentPosition = 0;

    public ScalableVideoView(Context context) {
        this(context, null);
        L.d("video", " ScalableVideoView is created");
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.scaleStyle, 0, 0);
            if (typedArray != null) {
                // Index 0 is the first attribute of R.styleable.scaleStyle, and the stored value
                // is used directly as an index into ScalableType.values(), so it must be a valid
                // ordinal.
                int scaleTypeIndex = typedArray.getInt(0, ScalableType.NONE.ordinal());
                typedArray.recycle();
                mScalableType = ScalableType.values()[scaleTypeIndex];
                //Whether the  surface has transparent pixel

                setOpaque(false);
            }
        }
    }

    /**
     * Only onDetached is invoked in this class, from onDetachedFromWindow after release().
     */
    public interface VideoViewStateListener {
        void onDetached();
        void onAttached();
    }

    VideoViewStateListener viewStateListener;

    public void setViewStateListener(VideoViewStateListener viewStateListener) {
        this.viewStateListener = viewStateListener;
    }

    /**
     * Every player call in this class goes through this getter, so each method acts on whatever
     * YPlayer.getMediaPlayer() returns at that moment.
     */
    public MediaPlayer getMediaPlayer() {
        return YPlayer.getMediaPlayer();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        L.d("video"," on detached from window. status:" + status);
        // release() returns early while status is INITIAL, START or PAUSE, so detaching
        // mid-playback leaves the player as it is before the listener hears onDetached.
        release();
        if (viewStateListener != null) {
            viewStateListener.onDetached();
        }
        L.d("video","scalable video view onDetached From window");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        L.d("video", " on attached from window. status:" + status);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        L.d("video", " onSaveInstanceState");
        Bundle bundle = new Bundle();
        // The superclass state and the position are wrapped together in one Bundle, which
        // onRestoreInstanceState unpacks.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("currentPosition", this.getCurrentPosition());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        L.d("video", " onRestored Instance State" + state);
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            currentPosition = bundle.getInt("currentPosition");
            // The inner state is handed to the superclass because View's restore rejects a state
            // object it did not produce, such as this Bundle.
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }


    /**
     * Cleared each time a surface is attached and set by the first frame drawn on it, so
     * onSurfaceAvailable fires once per surface.
     */
    boolean updated = false;
    /**
     * Owned by this view: released when a new texture replaces it and when the texture is
     * destroyed.
     */
    private Surface mSurface;
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface suf = new Surface(surface);
        if (mSurface != null) {
            // The previous Surface is released before the reference is overwritten, so it is not
            // left unreleased.
            mSurface.release();
        }
        mSurface = suf;
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            L.d("video", " on surface to media player. status:" + status);
            mMediaPlayer.setSurface(suf);
            // If the video size is not known yet (either side 0), scaleVideoSize does nothing and
            // onVideoSizeChanged applies the transform later.
            scaleVideoSize(mMediaPlayer.getVideoWidth(), getVideoHeight());
            // Setting INITIAL makes release() a no-op until start, stop or an error changes the
            // status. If setSurface throws, status and updated stay as they were.
            status = STATUS_INITIAL;
            updated = false;
        } catch (IllegalStateException ill) {
            L.e("video", " on surface texture available.  /n" + ill.getMessage());
        }

        setKeepScreenOn(true);

        L.d("video", "onSurfaceTextureAvailable. media player set surface" + " width:" + width + " height:" + height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        L.d("video", "onSurfaceTextureSizeChanged width:" + width + " height:" + height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        L.d("video", "onSurfaceTextureDestroyed. status:" + status);
        // Only a started player is stopped; a paused one keeps its state even though its output
        // surface goes away.
        if (status == STATUS_START) {
            this.stop();
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (!updated) {
            if (surfaceMediaListener != null) {
                surfaceMediaListener.onSurfaceAvailable();
            }
            updated = true;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Called by the player once it knows the dimensions, for example after prepareAsync, so
        // the transform is computed with real sizes.
        scaleVideoSize(width, height);
        L.d("video", " on video size changed. mp:" + mp + " width:" + width + " height:" + height);
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Zero means the size is unknown, for instance before preparation, and no matrix is built.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        // The matrix maps the video into the view's current width and height according to
        // mScalableType. A null matrix keeps the previous transform.
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    public void setDataSource(String path) throws IOException {
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        this.setSurfaceTextureListener(this);
        // Always resets, discarding whatever the player was doing. The result arrives through the
        // listener passed to setOnPreparedListener.
        mMediaPlayer.reset();
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
        L.d("video", " set data source. media player reset");
    }

    public void setCacheSource(String path) throws IOException {
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        this.setSurfaceTextureListener(this);
        //正在播放，不再重置
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
            L.d("video", " set cache source .media player reset");
        }
    }

    /**
     * Resets the player and registers this view's listeners without giving it a source.
     */
    public void init() {
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        ScalableVideoView.this.setSurfaceTextureListener(this);
        L.d("video", "media player init. media player reset");
    }

    public void setScalableType(ScalableType scalableType) {
        mScalableType = scalableType;
        Log.d("VC", "===" + getVideoWidth() + "========" + getVideoHeight());
        // Re-applies the transform immediately; it has no effect until the player reports non-zero
        // video dimensions.
        scaleVideoSize(getVideoWidth(), getVideoHeight());
    }

    public void setOnPreparedListener(@Nullable MediaPlayer.OnPreparedListener listener) {
        // The listener is stored on the player, not on this view.
        getMediaPlayer().setOnPreparedListener(listener);
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener mOnErrorListener) {
        getMediaPlayer().setOnErrorListener(mOnErrorListener);

    }

    /**
     * Returns 0 when the player is in a state where asking for the position throws.
     */
    public int getCurrentPosition() {
        int progress = 0;
        try {
            progress = getMediaPlayer().getCurrentPosition();
        } catch (IllegalStateException ill) {
            L.e("video", " get current position error. /n" + ill.getMessage());
        }
        return progress;
    }


    public int getDuration() {
        int duration = 0;
        try {
            //mMediaPlayer.getDuration()会有获取不到的情况，返回-1，这里先过滤一下
            duration = getMediaPlayer().getDuration() == -1 ? 0 : getMediaPlayer().getDuration();
        } catch (IllegalStateException ill) {
            L.e("video", " get duration error. /n" + ill.getMessage());
        }
        return duration;
    }

    public int getVideoHeight() {
        // 0 until the player knows the video's dimensions.
        return getMediaPlayer().getVideoHeight();
    }

    public int getVideoWidth() {
        return getMediaPlayer().getVideoWidth();
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            isPlaying = getMediaPlayer().isPlaying();
        } catch (IllegalStateException ill) {
            L.e("video", " is playing error. /n" + ill.getMessage());
        }
        return isPlaying;
    }

    public void seekTo(int postion) {

        getMediaPlayer().seekTo(postion);
    }

    /**
     * Remaining time in ms while playing, e.g. duration 60000 and position 15000 give 45000. It is
     * 0 when the player is not playing or isPlaying throws.
     */
    public long getUpdatedPosition() {
        long updatedTime = 0;
        try {
            if (getMediaPlayer().isPlaying()) {
                updatedTime = getDuration() - getCurrentPosition();
            }
        } catch (IllegalStateException ill) {
            ill.getStackTrace();
        }
        return updatedTime;
    }

    public void setLooping(boolean looping) {
        getMediaPlayer().setLooping(looping);

    }

    public void setVolume(float leftVolume, float rightVolume) {
        getMediaPlayer().setVolume(leftVolume, rightVolume);
    }

    public int getStatus() {
        return status;
    }

    /**
     * On failure the player is reset, so a new source must be set and prepared before start can
     * succeed.
     */
    public void start() {
        try {
            getMediaPlayer().start();
            status = STATUS_START;
        } catch (IllegalStateException ill) {
            getMediaPlayer().reset();
            status = STATUS_RESET;
            L.e("video", " start media player error. /n" + ill.getMessage());
        }
    }

    public void pause() {
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        try {
            // A stopped player cannot be paused, so this returns without touching it.
            if (status == STATUS_STOP) {
                return;
            }
            // Status becomes PAUSE only when the player was actually playing.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                status = STATUS_PAUSE;
            }

        } catch (IllegalStateException ill) {
            mMediaPlayer.reset();
            status = STATUS_RESET;
            L.e("video", " pause media player error. /n" + ill.getMessage());
        }
    }

    public void stop() {
        // Because status starts as STOP, calling stop before a surface is attached does nothing.
        if (status == STATUS_STOP) {
            return;
        }
        try {
            final MediaPlayer mMediaPlayer = getMediaPlayer();
            mMediaPlayer.stop();
            status = STATUS_STOP;
            L.d("video", "stop video");
        } catch (IllegalStateException ill) {
            getMediaPlayer().reset();
            status = STATUS_RESET;
            L.e("video", " stop media player error. /n" + ill.getMessage());
        }
    }

    public void release() {
        L.d("video", " release video. status:" + status);
        // Only STOP (2) or RESET (3) get past this check.
        if (status == STATUS_INITIAL || status == STATUS_START || status == STATUS_PAUSE) {
            return;
        }
        final MediaPlayer mMediaPlayer = getMediaPlayer();
        // Detaches the output so the player no longer renders into this view's surface before
        // reset.
        mMediaPlayer.setDisplay(null);
        mMediaPlayer.reset();
        status = STATUS_RESET;
        L.d("video", "video released");

    }


    /**
     * Notified once per attached surface, after its first frame is drawn.
     */
    public interface SurfaceForMediaListener {
        public void onSurfaceAvailable();
    }

    SurfaceForMediaListener surfaceMediaListener;

    public void setSurfaceMediaListener(SurfaceForMediaListener listener) {
        surfaceMediaListener = listener;
    }


    /**
     * Single-method callback that receives a playback position as an int.
     */
    public interface MediaPositionGetter {
        public void getPosition(int position);
    }
}
