/*
 * Full-screen media view that makes the surface non-focusable and leaves the download, bottom-bar
 * and play-button hooks empty. It sizes the surface to fit the video inside the given area,
 * keeping the aspect ratio, centered in the parent.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MediaPlayViewFullScreen extends BaseMediaPlayView{


	public MediaPlayViewFullScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		creatFullView();
	}
	
	public MediaPlayViewFullScreen(Context context) {
		super(context);
		creatFullView();
	}
	
	public ImageView getFullScreenBtn(){
		return fullScreenBtn;
	}

	private void creatFullView(){
		setSurfaceViewUnFousable();
	}
	

	@Override
	void startDownLoading() {
		
	}
	

	/*
	 * screen the surfaceView fixed aspect ratio
	 */
	@Override
	void setSurfaceViewScreen(int width, int height){
		setParentSurfaceViewScreen(width,height);
	}
	
	@Override
	void setBottomStatus() {
		
	}

	@Override
	void setPlayBtnStatus() {
		
	}
	
	/**
	 * Starts from the full area and shrinks one side: for a 1080x1920 area and a 1920x1080 video,
	 * height becomes 1080*1080/1920 = 607 with full width. It returns early while the player
	 * reports a 0x0 video size; setFixedSize makes the surface buffer match the computed layout.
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
			params.width = displayHeight * mVideoWidth / mVideoHeight;
		} else {
			params.width = displayWith;
			params.height = displayHeight;
		}
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceView.setLayoutParams(params);
		surfaceView.getHolder().setFixedSize(params.width, params.height);
	}
}
