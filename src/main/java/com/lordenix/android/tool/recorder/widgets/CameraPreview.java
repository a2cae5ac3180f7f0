/*
 * Shows the front camera's preview on a GL-backed texture view and fits it to the view. When the
 * surface texture becomes available, the first front camera that opens is bound to the texture. It
 * gets a portrait preview size whose aspect ratio best matches the view, and a transform matrix
 * scales the image. startPreview then starts frames, and stopPreview releases the camera. A caller
 * can re-run the rotation logic, which switches between portrait and landscape parameters and sets
 * the display orientation. Setup failures caught here show a toast and notify an optional error
 * listener.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.tool.recorder.widgets.GPU.GLTextureView;
import com.lordenix.android.tool.recorder.widgets.GPU.GPUImage4TextureView;
import com.lordenix.android.media.scalablevideoview.ScalableType;
import com.lordenix.android.tool.recorder.widgets.Scale.ScaleManager;
import com.lordenix.android.tool.recorder.widgets.Scale.Size;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends GLTextureView implements TextureView.SurfaceTextureListener {

    /**
     * The open camera, or null before the surface is available, when no front camera opened, or
     * after stopPreview; every camera call in this class checks it first.
     */
    private Camera setCamera;
    /**
     * Filled by FrontCamera and read only while a camera is open, so its orientation is that
     * camera's sensor orientation.
     */
    private Camera.CameraInfo cameraInfo;
    private GPUImage4TextureView mGPUImage;
    private boolean isSupportSquare = false;
    private int smallNum = 1000;

    /**
     * Notified when attaching the texture, setting parameters or starting the preview throws.
     */
    public interface OnCameraErrorListener {
        void onPreviewError();
    }

    private OnCameraErrorListener onCameraErrorListener;

    public OnCameraErrorListener getOnCameraErrorListener() {
        return onCameraErrorListener;
    }

    public void setOnCameraErrorListener(OnCameraErrorListener onCameraErrorListener) {
        this.onCameraErrorListener = onCameraErrorListener;
    }

    /**
     * 视频显示的模式：可自定义
     */
    protected ScalableType mScalableType = ScalableType.FIT_CENTER;
    public CameraPreview(Context context) {
        super(context);
        initView(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        setSurfaceTextureListener(this);
    }

    public GPUImage4TextureView getmGPUImage() {
        return mGPUImage;
    }

    /**
     * 根据video的大小，控制表面的比例
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // A zero dimension gives no usable size, so the current transform is kept.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // The view's current size is the target, so the matrix is only meaningful once layout has
        // given the view a size.
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);


        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);

        // A null matrix leaves the existing transform in place.
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    /**
     * Does nothing unless onSurfaceTextureAvailable has already opened the camera, so it must be
     * called after that callback.
     */
    public void startPreview() {
        if(setCamera != null){
            try {
                // A runtime camera error releases the camera through stopPreview, so later
                // startPreview calls do nothing until the surface is created again.
                setCamera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {
                        stopPreview();
                    }
                });//注册onError
                setCamera.startPreview();
            }catch (Exception ex){
                // A throwing startPreview also releases the camera, then shows a toast and tells
                // the listener, if one is set.
                Log.d("jimmy", "startPreview onPreviewError");
                stopPreview();
                Toast.makeText(YXQApplication.getInstance(),"请在应用启动后再开始录制",Toast.LENGTH_LONG).show();
                if(onCameraErrorListener != null){
                    onCameraErrorListener.onPreviewError();
                }
            }
        }
    }

    /**
     * Stops frames, releases the camera and clears the field, so repeat calls are no-ops; only a
     * new onSurfaceTextureAvailable opens a camera again.
     */
    public void stopPreview() {
        if(setCamera != null){
            setCamera.stopPreview();
            setCamera.release();
            setCamera = null;
        }
    }

    /**
     * 前置摄像头
     */
    private Camera FrontCamera() {
        Camera cam = null;
        cameraInfo = new Camera.CameraInfo();
        int cameraCount = 0;
        cameraCount = Camera.getNumberOfCameras();
        // The loop stops at the first front camera that opens and returns it, or null if none
        // opens. cameraInfo then describes the opened camera, and the orientation code reads it
        // later.
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    cam = Camera.open(camIdx);
                    break;
                } catch (RuntimeException e) {
                    continue;
                }
            }
        }
        return cam;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The camera must be opened before getBestSize; if no front camera opened, getBestSize
        // skips binding and configuration.
        setCamera = FrontCamera();
        getBestSize(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the SurfaceTexture itself, after the camera
        // has been released.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The texture is attached before parameters are set. An IOException while attaching releases
     * the camera, shows a toast and notifies the listener.
     */
    private void getBestSize(SurfaceTexture surface) {
        if(setCamera != null) {
            try {
                setCamera.setPreviewTexture(surface);
                setCameraParamsPortrait();
            } catch (IOException e) {
                Log.d("jimmy", "getBestSize onPreviewError");
                stopPreview();
                Toast.makeText(YXQApplication.getInstance(),"请在应用启动后再开始录制",Toast.LENGTH_LONG).show();
                if(onCameraErrorListener != null){
                    onCameraErrorListener.onPreviewError();
                }
            }

        }

    }

    /**
     * Picks and applies a preview size for a portrait view. A RuntimeException from reading or
     * setting parameters shows a toast and notifies the listener, and the camera stays open.
     */
    private void setCameraParamsPortrait() {

        if (setCamera!=null) {

            try {

                Camera.Parameters parameters = setCamera.getParameters();
                parameters.set("orientation", "portrait");
                Point point = getBestCameraResolution(parameters, new Point(getWidth(), getHeight()));


                parameters.setPreviewSize(point.x, point.y);

                // Camera sizes are reported in landscape sensor terms, so a portrait view scales
                // with width and height swapped; for example, 1920x1080 is scaled as 1080 wide by
                // 1920 high.
                scaleVideoSize(point.y, point.x);
                // The view transform is set before the parameters are applied; if setParameters
                // throws, that transform stays.
                setCamera.setParameters(parameters);

            }catch (RuntimeException ex){
                Log.d("jimmy", "setCameraParamsPortrait onPreviewError");
                Toast.makeText(YXQApplication.getInstance(),"请在应用启动后再开始录制",Toast.LENGTH_LONG).show();
                if(onCameraErrorListener != null){
                    onCameraErrorListener.onPreviewError();
                }
            }
        }
    }

    /**
     * Landscape counterpart of the portrait setup: the same best-ratio search runs, and the chosen
     * size is scaled without swapping.
     */
    public void setCameraParamsLand() {
        if (setCamera!=null) {

            try {

                Camera.Parameters parameters = setCamera.getParameters();
                parameters.set("orientation", "landscape");
                Point point = getBestCameraResolution(parameters, new Point(getWidth(), getHeight()));
                parameters.setPreviewSize(point.x, point.y);
                scaleVideoSize(point.x, point.y);
                setCamera.setParameters(parameters);

            }catch (RuntimeException ex){
                Log.d("jimmy", "setCameraParamsLand onPreviewError");
                Toast.makeText(YXQApplication.getInstance(),"请在应用启动后再开始录制",Toast.LENGTH_LONG).show();
                if(onCameraErrorListener != null){
                    onCameraErrorListener.onPreviewError();
                }
            }

        }
    }


    /**
     * Returns the supported size whose height/width is closest to the target's width/height, which
     * is the size that fits once turned sideways. Example: a 1080x1920 view gives 0.5625. A size
     * of 1920x1080 gives 1080/1920 = 0.5625, a gap of 0, and beats 1280x960 at 0.75.
     */
    private Point getBestCameraResolution(Camera.Parameters parameters, Point screenResolution) {


        float tmp = 0f;
        float mindiff = 100f;
        float x_d_y = (float)screenResolution.x/(float)screenResolution.y;
        Camera.Size best = null;
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size s : supportedPreviewSizes) {
            tmp = Math.abs(((float)s.height/(float)s.width)-x_d_y);
            // The strict comparison keeps the earliest size when two gaps are equal.
            if (tmp<mindiff) {
                mindiff = tmp;
                best = s;
            }
        }
        return new Point(best.width, best.height);
    }



    /**
     * The last display rotation that was applied; -1 matches no Surface rotation constant, so the
     * first call with an open camera always applies.
     */
    private int oldRotation = -1;

    /**
     * Re-applies parameters and display orientation only when the rotation differs from the last
     * one applied: portrait parameters for 0 and 180, landscape for 90 and 270.
     */
    public void setCameraDisplayOrientationForSenor(Activity activity) {

        if (setCamera!=null) {

            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            if (oldRotation != rotation) {
                int degrees = 0;
                switch (rotation) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        setCameraParamsPortrait();
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        setCameraParamsLand();
                        break;
                    case Surface.ROTATION_180:
                        setCameraParamsPortrait();
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        setCameraParamsLand();
                        break;
                }
                // Example: sensor orientation 270 at rotation 0 gives 270, and the next line turns
                // it into (360 - 270) % 360 = 90. At rotation 90 it gives 0, which stays 0.
                int result = (cameraInfo.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
                if(setCamera != null) {
                    setCamera.setDisplayOrientation(result);
                    // Recorded only once the orientation has been applied to an open camera.
                    oldRotation = rotation;
                }
            }
        }
    }
}
