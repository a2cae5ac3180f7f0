/*
 * Draws one of three states inside a small, fixed-padding view. The default state shows a duration
 * text. The loading state shows three circles whose opacities cycle. The playing state shows a
 * position text. startAnimation switches to loading, setPosition switches to playing, and reset
 * returns to default. A Handler runnable advances the circle opacity every 100 ms while animating,
 * and attach and detach stop and restart it. Both paints are static, so every instance shares
 * them.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.lordenix.android.R;
import com.lordenix.android.media.scalablevideoview.ScalableVideoView;
import com.lordenix.android.utils.DisplayUtils;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.TimeUtils;

public class LoadingCircles extends View implements ScalableVideoView.MediaPositionGetter {
	private static final int STATUS_DEFAULT = 1;
	private static final int STATUS_LOADING = 2;
	private static final int STATUS_PLAYING = 3;
	private int radius = 8;
	private int circleMargin = 16;
	private int alpha=255;
	long mDurationMillis = 0;
	String mDuration = "";
	String position = "00:00";
	int startX = radius;
	int startY = radius;
	RectF rect = new RectF();
	/**
	 * Created by the first instance's initPaint and reused by all later ones; drawLoading's color
	 * and alpha changes on mPaint are shared too.
	 */
	private static Paint mPaint,mTextPaint;
	private static int mAscent;
	int status = STATUS_DEFAULT;
	int textHeight = 0;
	Handler mHandler = new Handler();
	private boolean mAnimating = false;
	public LoadingCircles(Context context) {
		super(context);
		initPaint();
	}
	public LoadingCircles(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupAttributes(attrs);
		initPaint();
	}

	public LoadingCircles(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupAttributes(attrs);
		initPaint();
	}

	/**
	 * Reads styleable indexes 0 and 1 as radius and circleMargin, defaulting to 8 and 16 px. The
	 * single-argument constructor skips this, so radius stays at 8.
	 */
	private void setupAttributes(AttributeSet attrs) {
		// get attributes assigned in the xml file.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingCircles);
		try{
		radius = (int)a.getDimension(0, 8);
		circleMargin = (int)a.getDimension(1, 16);
		} finally {
		a.recycle();
		}
		}

	private final void initPaint(){
		 if(mTextPaint == null) {
			 mTextPaint = new Paint();
			 mTextPaint.setAntiAlias(true);
		     mTextPaint.setTextSize(11 * getResources().getDisplayMetrics().density);
		     mTextPaint.setColor(Color.WHITE);
		     mAscent = (int) mTextPaint.ascent();
		     // defaultWidth is static and set only when the shared text paint is first built, so
		     // every view measures against the first view's 40dp.
		     defaultWidth = DisplayUtils.dip2px(getContext(), 40);
		 }
		 // Fixed 3px padding replaces any padding set in XML. textHeight is the text height plus
		 // 6: an ascent of -12 and a descent of 3 give 21.
		 setPadding(3, 3, 3, 3);
		 textHeight =  (int) (- mAscent + mTextPaint.descent())+getPaddingTop()+getPaddingBottom();
		 if(mPaint == null){
		   mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		   mPaint.setColor(Color.WHITE);
		   mPaint.setAlpha(alpha);
		 }
		 status = STATUS_DEFAULT;
		 L.e("LoadingCircles", "init paint:"+this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the repeating frame while detached; mAnimating is left set so onAttachedToWindow
		// can resume it.
		mHandler.removeCallbacks(grayAnim);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(mAnimating){
			// Removes any pending frame before posting, so reattaching does not start a second
			// chain.
			mHandler.removeCallbacks(grayAnim);
			mHandler.postDelayed(grayAnim, 50);
		}
	}
	static int defaultWidth = 0;
	private int getRectWith(){
		return defaultWidth;
	}

	public void setDuration(String duration){
		if(duration != null){
			mDuration = duration;
		}
	}

	/**
	 * Unlike the String overload, this redraws at once.
	 */
	public void setDuration(long millis){
		mDurationMillis = millis;
		mDuration = TimeUtils.getMediaplayDuartion(millis);
		invalidate();
	}

	public void setPosition(String position){
		status = STATUS_PLAYING;
		this.position = position;
		invalidate();
	}
	public void setPosition(long millis){
		status = STATUS_PLAYING;
		// Negative times are clamped to 0 before formatting.
		position = TimeUtils.getMediaplayDuartion(Math.max(0, millis));
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int width = measureWidth(widthMeasureSpec);
	    int height = measureHeight(heightMeasureSpec);
	    setMeasuredDimension(width, height);
	    // drawLoading uses this rect's center to place the circles vertically.
	    rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
	 }
	/**
	 * EXACTLY uses the parent's size; otherwise defaultWidth is used, capped by AT_MOST. Example:
	 * defaultWidth 120 with AT_MOST 100 gives 100.
	 */
	private int measureWidth(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;// The parent has determined an exact size for the child.
	    } else {
	        result = getRectWith();
	        if (specMode == MeasureSpec.AT_MOST) {
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}
	
	private int measureHeight(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	    if (specMode == MeasureSpec.EXACTLY) {
	        result = specSize;// The parent has determined an exact size for the child.
	    } else {
	        result = textHeight;
	        if (specMode == MeasureSpec.AT_MOST) {
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if(status == STATUS_DEFAULT){
			drawDuration(canvas);
		}else if(status == STATUS_LOADING){
			drawLoading(canvas);
		}else if(status == STATUS_PLAYING){
			drawPlaying(canvas);
		}
	}



	private void resetStartX(){
		startX = radius;
	}
	private int getTextHeight(){
		return (int) (-mTextPaint.ascent() + mTextPaint.descent());
	}
	 private float getTextBaseY() {
         Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
         float offY = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
         return offY;
     }
	private void drawDuration(Canvas canvas){
		resetStartX();
		// The text baseline sits 4px above the full text height from the top edge.
		canvas.drawText(mDuration, startX, getTextHeight()-4, mTextPaint);
	}
	
	/**
	 * Circle centers fall at 2r, 5r and 8r. With r = 8 they are at 16, 40 and 64. Opacities are
	 * offset by 0, 85 and 170 mod 256, so alpha 200 gives 200, 29 and 114.
	 */
	private void drawLoading(Canvas canvas){
		 resetStartX();
		 mPaint.setColor(Color.WHITE);
		 mPaint.setAlpha(alpha);
		 startY  = (int) rect.centerY();
		 startX += radius;
		 canvas.drawCircle(startX, startY, radius, mPaint);
		 startX+=radius*3;
		 mPaint.setAlpha((alpha+85)%256);
		 canvas.drawCircle(startX, startY, radius, mPaint);
		 mPaint.setAlpha((alpha+170)%256);
		 startX+=radius*3;
		 canvas.drawCircle(startX, startY, radius, mPaint);
	}

	private void drawPlaying(Canvas canvas){
		resetStartX();
		canvas.drawText(position, startX, getTextHeight()-4, mTextPaint);
	}

	public void reset(){
		status = STATUS_DEFAULT;
	}


	Runnable grayAnim = new Runnable() {
		@Override
		public void run() {
			// Steps by 10 and wraps modulo 255, so 250 becomes 5. Each frame schedules the next
			// one 100 ms later.
			alpha = (alpha+10)%255;
			invalidate();
			mHandler.postDelayed(this, 100);
		}
	};
	public void startAnimation() {
		L.e("LoadingCircles", "animate start");
		// The first frame comes after 50 ms. requestLayout re-measures for the loading state.
		mHandler.postDelayed(grayAnim, 50);
		mAnimating = true;
		status = STATUS_LOADING;
		requestLayout();
	}
	public void stopAnimation() {
		mAnimating = false;
		// Clears every pending message on this view's handler. status is not changed, so the last
		// loading frame stays until reset or setPosition.
		mHandler.removeCallbacksAndMessages(null);
	}
	@Override
	public void getPosition(int position) {
		if(position>=0){
		  // The int widens to the long overload, which formats the time and switches to the
		  // playing state.
		  setPosition(position);
		}
	}
}
