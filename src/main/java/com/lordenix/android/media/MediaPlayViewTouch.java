/*
 * Full-screen media view that adds horizontal-swipe seeking. After setViewTouchMode wires a
 * GestureDetector and the progress overlay, onTouch tracks down, move and up, and feeds every
 * event to the detector. onScroll lets the first scroll of each touch choose whether seek mode
 * starts. While seeking, each horizontal scroll step moves a local target time by up to one second
 * and refreshes the overlay text; lifting the finger seeks the player to that target. A touch that
 * neither moved nor seeked is passed to onTouchClickListener.
 */
package com.lordenix.android.media;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.TimeUtils;

public class MediaPlayViewTouch extends BaseMediaPlayView implements GestureDetector.OnGestureListener, View.OnTouchListener{

	private GestureDetector gestureDetector;
	public boolean firstScroll = false;
	/**
	 * Set to GESTURE_MODIFY_PROGRESS by a horizontal first scroll and cleared to 0 when the finger
	 * lifts after seeking.
	 */
	private int GESTURE_FLAG = 0;
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final float STEP_PROGRESS = 1f;
	/**
	 * isMoved and the start coordinates belong to the current touch and are reset on each
	 * ACTION_DOWN.
	 */
	private boolean isMoved = false;
	private float mTouchStartX;
	private float mTouchStartY;
	
	private RelativeLayout gesture_progress_layout;
	private TextView geture_tv_progress_time;
	private ImageView gesture_iv_progress;
	
	private Context context;

	public ImageView getFullScreenBtn(){
		return fullScreenBtn;
	}
	public MediaPlayViewTouch(Context context) {
		super(context);
		this.context = context;
		creatFullView();
	}
	public MediaPlayViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		creatFullView();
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
	 * Same aspect fit as the other views: for a 1080x600 area and a 720x1280 video, width becomes
	 * 600*720/1280 = 337 and height stays 600.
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
	
	
	/**
	 * 
	* @Title: setBottomBarVisibility 
	* @Description: 设置底部操作栏可见
	* @param @param visibility
	 */
	public void setBottomBarVisibility(int visibility){
		media_bottomBar.setVisibility(visibility);
	}
	
	/**
	 * Must run before touches arrive, because onTouch and onScroll use the detector and overlay
	 * views assigned here.
	 */
	public void setViewTouchMode(){
		gesture_progress_layout = (RelativeLayout)findViewById(R.id.gesture_progress_layout);
		gesture_iv_progress = (ImageView)findViewById(R.id.gesture_iv_progress);
		geture_tv_progress_time = (TextView)findViewById(R.id.geture_tv_progress_time);
		gestureDetector = new GestureDetector(context, this);
		setLongClickable(true);
		gestureDetector.setIsLongpressEnabled(true);
		setOnTouchListener(this);
	}
	
	//设置循环播放
	public void setLooping(){
		getMediaPlayer().setLooping(true);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Marks the next onScroll as the first of this touch, which is the one that picks the
		// gesture mode.
		firstScroll = true;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	private int playingTime;
	private int videoTotalTime;
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Only the first scroll's direction picks the mode, so a swipe that later turns vertical
		// keeps seeking; duration and position are captured once here.
		if (firstScroll) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上来回滑动
			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				gesture_progress_layout.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
				videoTotalTime = getDuration();
				playingTime = getCurrentPosition();
				setTimeTxt();
			} else{
				gesture_progress_layout.setVisibility(View.GONE);
			} 
		}
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
			if (Math.abs(distanceX) > Math.abs(distanceY)) {// 横向移动大于纵向移动
				// distanceX is the previous X minus the current X. A positive value means the
				// finger moved left (rewind) and a negative one means right (forward); moves under
				// 1dp change nothing.
				if (distanceX >= DisplayUtils.dip2px(context, STEP_PROGRESS)) {// 快退，用步长控制改变速度，可微调

					gesture_iv_progress.setImageResource(R.mipmap.kuaitui);
					// Rewinds one second with a floor of 0, so 800 ms becomes 0.
					if (playingTime > 1000) {
						playingTime = playingTime - 1000;
					}else{
						playingTime = 0;
					}
				} else if (distanceX <= -DisplayUtils.dip2px(context, STEP_PROGRESS)) {// 快进

					gesture_iv_progress.setImageResource(R.mipmap.kuaijing);
					// Forward stops 5 s before the end: with a 60000 ms video, 54500 becomes 55000
					// and stays there on further steps.
					if (playingTime < videoTotalTime - 6000) {
						playingTime = playingTime + 1000;
					}else if (playingTime < videoTotalTime - 5000) {
						playingTime = videoTotalTime -5000;
					}
				}
				if (playingTime < 0) {
					playingTime = 0;
				}
				setTimeTxt();
			}
		}
		firstScroll = false;// 第一次scroll执行完成，修改标志
		return false;
	}
	
	/**
	 * Builds the text "current / total" and colors only the current part, from index 0 to the
	 * length of the formatted current time.
	 */
	private void setTimeTxt(){
		String playTime = TimeUtils.getMediaplayDuartion(playingTime);
		String timeStr = playTime +" / " + TimeUtils.getMediaplayDuartion(videoTotalTime);
		int sindex = 0;
		int eindex = playTime.length();
		SpannableStringBuilder style=new SpannableStringBuilder(timeStr);
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_bg)),sindex,eindex,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		geture_tv_progress_time.setText(style);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			isMoved = false;
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
			
			break;
		case MotionEvent.ACTION_MOVE: 
			float mMoveStartX = event.getX();
			float mMoveStartY = event.getY();
			// Both axes must move more than 2 px, so a purely horizontal or purely vertical drag
			// leaves isMoved false.
			if(Math.abs(mTouchStartX - mMoveStartX) > 2 && Math.abs(mTouchStartY - mMoveStartY) > 2)
				isMoved = true;
			
			break;
		case MotionEvent.ACTION_UP:
			// A touch without movement is treated as a tap, unless it was seeking.
			if (!isMoved && GESTURE_FLAG != GESTURE_MODIFY_PROGRESS) {
				if (onTouchClickListener != null)
					onTouchClickListener.onTouchClick();
			} else {
				if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
					GESTURE_FLAG = 0;// 手指放开，结束进度调节

					// playingTime was tracked only locally during the swipe; this is the single
					// seek to it.
					getMediaPlayer().seekTo(playingTime);
				} 
			}
			gesture_progress_layout.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
		// The switch above runs before the detector sees the event, and the detector's result
		// becomes this listener's return value.
		return gestureDetector.onTouchEvent(event);
	}

}
