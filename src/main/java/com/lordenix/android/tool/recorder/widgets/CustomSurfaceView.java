/*
 * Shows the front camera's preview on a SurfaceView and prefers a square preview size.
 * surfaceCreated opens the first front camera that opens and binds it to the holder. It then picks
 * either the first square supported size or the one with the smallest width-height gap, and gives
 * that size to both the camera and the holder's buffer. Frames flow only after startPreview;
 * surfaceDestroyed or stopPreview stops and releases the camera.
 * setCameraDisplayOrientationForSenor then rotates the displayed image to match the activity.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.DisplayUtils;

import java.io.IOException;
import java.util.List;

public class CustomSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    private int height;
    /**
     * The open camera, or null when none opened, after an IOException during setup, or after
     * stopPreview.
     */
    private Camera setCamera;
    private Camera.CameraInfo cameraInfo;
    /**
     * Search state for startC: a size becomes the best non-square choice only if its width-height
     * gap is below smallNum, which starts at 1000.
     */
    private boolean isSupportSquare = false;
    private int smallNum = 1000;

    public CustomSurfaceView(Context context) {
        super(context);
        initView();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Registering this callback ties camera opening and release to the surface lifecycle.
        this.getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startC(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * Needs startC to have opened the camera; it does not open a new one after stopPreview.
     */
    public void startPreview(){
        if(setCamera != null)
            setCamera.startPreview();
    }

    /**
     * Releasing and nulling the camera makes later start or stop calls no-ops until a new
     * surfaceCreated.
     */
    public void stopPreview(){
        if(setCamera != null) {
            setCamera.stopPreview();
            setCamera.release();
            setCamera = null;
        }
    }

    private void startC(SurfaceHolder holder) {
        setCamera = FrontCamera();
        // No front camera could be opened, so no preview is configured.
        if (setCamera == null) {
            return;
        }
        try {
            setCamera.setPreviewDisplay(holder);

            Camera.Parameters parameters = setCamera.getParameters();

            List<Camera.Size> listSize = parameters.getSupportedPreviewSizes();

            // If no size is square and none has a gap under 1000, index 0 is used.
            int choose = 0;
            for(int x = 0;x< listSize.size();x++){

                int previewWidth = listSize.get(x).width;
                int previewHeight = listSize.get(x).height;

                Log.d("jimmy","support list：  previewSize"+previewWidth+" * "+previewHeight);
                // A square size ends the search at once. Otherwise, for example, 640x480 (gap 160)
                // followed by 352x288 (gap 64) leaves 352x288 chosen.
                if(previewWidth==previewHeight){
                    isSupportSquare = true;
                    choose = x;
                    break;
                }else{
                    if(!isSupportSquare){
                        int tdm = Math.abs(previewWidth-previewHeight);
                        if(smallNum > tdm){
                            choose = x;
                            smallNum = tdm;
                        }
                    }

                }

            }

            Log.d("jimmy", listSize.get(choose).width +" * "+ listSize.get(choose).height);

            int finalWidth = listSize.get(choose).width;
            int finalHeight= listSize.get(choose).height;

            if(!isSupportSquare){
                // Fits the chosen size into a 300dp square and keeps its aspect ratio; for
                // example, at 900 px, 640x480 gives 900 by 900*480/640 = 675.
                int surfaceWidth = DisplayUtils.dip2px(YXQApplication.getInstance(),300);
                int surfaceHeight =DisplayUtils.dip2px(YXQApplication.getInstance(),300);
                int previewWidth = 0;
                int previewHeight = 0;

                if(finalWidth > finalHeight){
                    previewWidth = surfaceWidth;
                    previewHeight = surfaceWidth * finalHeight/finalWidth;
                }else{
                    previewHeight = surfaceHeight;
                    previewWidth = surfaceHeight * finalWidth/finalHeight;
                }
                // Preview size and holder buffer both use the chosen size, so frame and buffer
                // dimensions stay equal.
                parameters.setPreviewSize(finalWidth, finalHeight);
                CustomSurfaceView.this.getHolder().setFixedSize(finalWidth, finalHeight);

                Log.d("jimmy","不支持正方形： "+" previewSize"+previewWidth+" * "+previewHeight+ "  surfaceSize:  "+surfaceWidth+" * "+surfaceHeight);
            }else{
                parameters.setPreviewSize(finalWidth, finalHeight);
                CustomSurfaceView.this.getHolder().setFixedSize(finalWidth, finalHeight);
                Log.d("jimmy","支持正方形：" + finalWidth +" * "+ finalHeight);
            }

            setCamera.setParameters(parameters);
        } catch (IOException e) {
            // Binding the holder failed, so the camera is released and cleared.
            e.printStackTrace();
            setCamera.release();
            setCamera = null;
        }
    }


    /**
     * 前置摄像头
     */
    private Camera FrontCamera() {
        // Returns the first front camera that opened, or null. cameraInfo keeps the last index
        // probed.
        Camera cam = null;
        cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException e) {
                }
            }
        }
        return cam;
    }


    /**
     * Uses the same mirror-compensated formula as the texture preview, but applies it on every
     * call and changes no parameters. Example: sensor 270 at rotation 90 gives (270 + 90) % 360 =
     * 0, which stays 0.
     */
    public void setCameraDisplayOrientationForSenor(Activity activity) {

        if (setCamera!=null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }
            int result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
            if(setCamera != null) {
                setCamera.setDisplayOrientation(result);
            }
        }
    }
}
