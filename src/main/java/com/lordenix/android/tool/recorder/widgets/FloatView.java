/*
 * Provides a draggable floating window that holds the camera preview and a start/stop button.
 * Dragging moves the window by rewriting the WindowManager layout params taken from the
 * application object. A quick tap shows the button, which fades out again after three seconds.
 * Button clicks and preview errors go to a FloatViewClickListener. The status that decides between
 * start and stop changes only through setCurrentStatus, and preview start, stop and orientation
 * calls pass straight to the inner CameraPreview.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;

public class FloatView extends LinearLayout implements CameraPreview.OnCameraErrorListener{

    private LinearLayout switch_layout;
    private TextView switch_btn;
    private float mTouchStartX,mTouchStartY;
    private float x,y;
    private long clickTime;
    private WindowManager wm;
    /**
     * Layout params from the application object; drags and button fades change and re-apply this
     * same instance.
     */
    private WindowManager.LayoutParams params;
    private Activity activity;
    private ImageView default_icon;
    private FloatViewClickListener floatViewClickListener;
    private CameraPreview cameraPreview;
    public static final int STATUS_STOP = 0;
    public static final int STATUS_START = 1;

    public void setFloatViewClickListener(FloatViewClickListener floatViewClickListener) {
        this.floatViewClickListener = floatViewClickListener;
    }

    /**
     * Relays CameraPreview setup failures to the floating-view listener.
     */
    @Override
    public void onPreviewError() {
        if(floatViewClickListener != null){
            floatViewClickListener.onPreviewError();
        }
    }


    public interface FloatViewClickListener{
        void onSingleClick();
        void onPreviewError();
        void stop();
        void start();
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    /**
     * Starts as stopped; the switch click reads it to choose between start and stop.
     */
    private int currentStatus = STATUS_STOP;
    public FloatView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
    }

    /**
     * The latest pointer position inside the view during a move, in pixels.
     */
    int mTempX=0,mTempY=0;

    private Handler mHandler = new Handler();

    Runnable hideButtonRunnable = new Runnable() {
        @Override
        public void run() {
            hideButton();
        }
    };

    private void initView(Activity activity){
        View view=View.inflate(activity,R.layout.tool_recorder_floating, null);

        cameraPreview = (CameraPreview)view.findViewById(R.id.cameraPreview);
        cameraPreview.setOnCameraErrorListener(this);
        // Has an effect only if the preview's camera is already open; otherwise the preview
        // returns without changes.
        setCameraDisplayOrientationForSenor(activity);

        switch_btn = (TextView) view.findViewById(R.id.switch_btn);
        switch_layout = (LinearLayout)view.findViewById(R.id.switch_layout);
        switch_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the stopped state, the button fades out before the listener starts recording.
                if(getCurrentStatus() == STATUS_STOP){ //是关闭状态，可以开启摄像
                    hideButton();
                    if(floatViewClickListener != null){
                        floatViewClickListener.start();
                    }
                }else{ //是开启状态，可以关闭摄像
                    if(floatViewClickListener != null){
                        floatViewClickListener.stop();
                    }
                }
            }
        });

        default_icon=(ImageView)view.findViewById(R.id.default_icon);

        wm = (WindowManager)activity.getSystemService(Activity.WINDOW_SERVICE);
        // wm and params must be set before any drag or fade, since both re-apply the window
        // layout.
        params = ((YXQApplication) getContext().getApplicationContext()).getMywmParams();
        addView(view);

        invalidate();
    }

    public void setDefaultIconGo(){
        default_icon.setVisibility(GONE);
    }

    public void setDefaultIconVisible(){
        default_icon.setVisibility(VISIBLE);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates drive the window position, while view-local ones record where in
        // the view the finger landed.
        x = event.getRawX();
        y = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mTempX=(int) event.getX();
                mTempY=(int) event.getY();
                // Moves of 5 pixels or less from the touch-down point do not drag the window.
                if(Math.abs(mTempX-mTouchStartX)>5||Math.abs(mTempY-mTouchStartY)>5){
                    updateViewPosition();
                }

                break;
            case MotionEvent.ACTION_UP:
                //此处的点击事件需要严格点击
                if(clickTime != 0 && System.currentTimeMillis() - clickTime< 100){
                    onSingleClick();
                }else{
                    mTouchStartY = mTouchStartX = 0;
                }
                break;
        }
        return true;
    }

    public void hideButton(){
        // The fade runs on switch_layout, and only when it ends is the layout hidden and the
        // window layout refreshed.
        final AlphaAnimation mAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_2s);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch_layout.setVisibility(View.INVISIBLE);
                wm.updateViewLayout(FloatView.this, params);
                invalidate();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        switch_layout.post(new Runnable() {
            @Override
            public void run() {
                switch_layout.startAnimation(mAnimation);
            }
        });
    }

    /**
     * Gives the button its red finish look, then makes the layout visible when the fade-in begins.
     */
    public void showButton(){
        switch_btn.setBackgroundResource(R.mipmap.red);
        switch_btn.setText("完成");
        final AlphaAnimation mAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_2s);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                switch_layout.setVisibility(View.VISIBLE);
                wm.updateViewLayout(FloatView.this, params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        switch_layout.post(new Runnable() {
            @Override
            public void run() {
                switch_layout.startAnimation(mAnimation);
            }
        });
    }

    public void onSingleClick(){
        // Taps while the button is visible are ignored; otherwise the button shows, a hide is
        // queued and the listener is told.
        if(switch_layout.getVisibility() == View.INVISIBLE){
            showButton();
            mHandler.postDelayed(hideButtonRunnable,3000);//3秒之后隐藏
            if(floatViewClickListener != null){
                floatViewClickListener.onSingleClick();
            }
        }
    }


    private void updateViewPosition(){
        //更新浮动窗口位置参数
        params.x= (int) (x-mTouchStartX);
        params.y=(int) (y-mTouchStartY);
        wm.updateViewLayout(this, params);  //刷新显示
    }

    public void startPreview(){
        cameraPreview.startPreview();
    }

    public void stopPreview(){
        cameraPreview.stopPreview();
    }

    public void setCameraDisplayOrientationForSenor(Activity activity) {
        cameraPreview.setCameraDisplayOrientationForSenor(activity);
    }
}
