/*
 * Inline media view that starts the video downloader, auto-hides its bottom bar and sizes its
 * surface to the video's aspect ratio. It also keeps playback across detaching from and
 * reattaching to the window. Detaching pauses a playing player and sets isCanPlay. Reattaching
 * registers this view as the player-created listener, and the next onMediaPlayerCreated callback
 * resumes playback once.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lordenix.android.utils.L;

public class MediaPlayViewNormal extends BaseMediaPlayView implements BaseMediaPlayView.PlayerCreatedListener{

	public MediaPlayViewNormal(Context context, AttributeSet attrs) {
		super(context, attrs);
		creatNormalView();
	}

	public MediaPlayViewNormal(Context context) {
		super(context);
		creatNormalView();
	}
	
	private void creatNormalView(){
		setSurfaceViewFousable();
	}


	@Override
	void startDownLoading() {
		startVideoDownloader();
	}

	/*
	 * screen the surfaceView fixed aspect ratio
	 */
	@Override
	void setSurfaceViewScreen(int width, int height){
		setParentSurfaceViewScreen(width, height);
	}

	@Override
	void setBottomStatus() {
		autoHideBottomBar();
	}

	@Override
	void setPlayBtnStatus() {
		setPlayBtnVisibilityForRecord();
	}


	/**
	 * Shrinks one side of the given area to match the video: for a 1080x1920 area and a 1920x1080
	 * video, height becomes 1080*1080/1920 = 607 with full width. Nothing changes while the video
	 * size is still 0x0.
	 */
	public void setParentSurfaceViewScreen(int width, int height){
		int displayWith = width;
		int displayHeight = height;
		int mVideoWidth = getMediaPlayer().getVideoWidth();
		int mVideoHeight = getMediaPlayer().getVideoHeight();
		if(mVideoWidth==0 && mVideoHeight==0)
			return;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displayWith, displayHeight);
		if (mVideoWidth == mVideoHeight) {
			params.width = displayHeight * mVideoWidth / mVideoHeight;
			params.height = displayWith * mVideoHeight / mVideoWidth;
		} else if (mVideoWidth * displayHeight > displayWith * mVideoHeight) {
			params.height = displayWith * mVideoHeight / mVideoWidth;
		} else if (mVideoWidth * displayHeight < displayWith * mVideoHeight) {
			// A video that is relatively taller than the view fills the view height; its width
			// is reduced to keep the aspect ratio.
			params.width = displayHeight * mVideoWidth / mVideoHeight;
			params.height = displayHeight;
		} else {
			params.width = displayWith;
			params.height = displayHeight;
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		surfaceView.getHolder().setFixedSize(params.width, params.height);
	}

	/**
	 * True only between a detach that paused playback and the following player-created callback.
	 */
	boolean isCanPlay = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		L.d("video"," on detached from window. MediaPlayViewNormal:");
		if(getMediaPlayer().isPlaying()){
			pauseMediaPlayer();
			isCanPlay = true;
		}
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		L.d("video"," on attached from window. MediaPlayViewNormal:");
		setPlayerCreatedListener(this);
	}

	@Override
	public void onMediaPlayerCreated() {
		// Clearing the flag after onClickPlay stops later player creations from restarting
		// playback.
		if(isCanPlay){
			onClickPlay();
			isCanPlay = false;
		}
	}
	
	
}
