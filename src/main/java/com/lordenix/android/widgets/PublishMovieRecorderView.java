/*
 * Owns one Camera and, while recording, one MediaRecorder, both tied to the SurfaceView it adds to
 * itself. The surface callbacks open the camera for preview and free it again. record unlocks the
 * camera and hands it to a new MediaRecorder; stop releases the recorder, relocks the camera and
 * resumes preview. A main-thread Handler runs mTicker once a second from record on, and stop
 * removes it before anything else, so the count and the auto-stop end with the recording. Each
 * camera reopen goes through initCamera, which first frees whatever camera is held.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordenix.android.utils.L;
import com.lordenix.android.widgets.gpu.Constants;

import java.io.File;

/**
 * Camera preview that records a clip with sound, in portrait. The preview starts with the back
 * camera when the view's surface is ready. record writes an MP4 into the app's camera folder and
 * counts the seconds; at MAX_SECONDS the recording stops by itself and the finish listener is
 * told. A camera that cannot be opened, or a recorder error, goes to the failure listeners.
 */
public class PublishMovieRecorderView extends LinearLayout implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener {

    public interface OnRecordFinishListener {
        void onRecordFinish();

        void onRecordFailed();
    }

    public interface OnCountUpdateListener {
        void OnUpdate(int count);
    }

    public interface OnCameraInitFailedListener {
        void OnInitFailed();
    }

    /**
     * Clip limit in seconds, checked after each tick; the bit rate below is 1,572,864 bits per
     * second.
     */
    private static final int MAX_SECONDS = 60;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 480;
    private static final int VIDEO_BIT_RATE = 1536 * 1024;

    private final SurfaceHolder mSurfaceHolder;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Camera mCamera;
    private int mCameraId;
    private MediaRecorder mMediaRecorder;
    private File mVecordFile;
    private int mTimeCount;
    /**
     * True only between a successful start in record and the next stop; guards stop and camera
     * switching.
     */
    private boolean isRecording;
    private OnRecordFinishListener mOnRecordFinishListener;
    private OnCountUpdateListener mOnCountUpdateListener;
    private OnCameraInitFailedListener mOnCameraInitFailedListener;

    /**
     * Runs on the main looper one second after record and then every second: tick 60 stops the
     * recording and reports it finished, and earlier ticks schedule the next one.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mTimeCount++;
            if (mOnCountUpdateListener != null) {
                mOnCountUpdateListener.OnUpdate(mTimeCount);
            }
            if (mTimeCount >= MAX_SECONDS) {
                stop();
                if (mOnRecordFinishListener != null) {
                    mOnRecordFinishListener.onRecordFinish();
                }
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public PublishMovieRecorderView(Context context) {
        this(context, null);
    }

    public PublishMovieRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults to the first back camera, or to camera 0 if none faces back.
        mCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        SurfaceView surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceHolder = surfaceView.getHolder();
        // Camera work starts from surfaceCreated, because the preview needs a live surface.
        mSurfaceHolder.addCallback(this);
    }

    public void setOnCountUpdateListener(OnCountUpdateListener listener) {
        mOnCountUpdateListener = listener;
    }

    public void setOnCameraInitFailedListener(OnCameraInitFailedListener listener) {
        mOnCameraInitFailedListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        initCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Recording stops before the camera is freed, since the recorder is still using it.
        stop();
        freeCameraResource();
    }

    private boolean initCamera() {
        // Freeing first means a reopen, e.g. after a camera switch, never holds two cameras at
        // once.
        freeCameraResource();
        try {
            mCamera = Camera.open(mCameraId);
            // Turns the preview 90 degrees for a portrait screen; the recorded file is turned by
            // the orientation hint instead.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
            return true;
        } catch (Exception e) {
            L.e("PublishMovieRecorderView", "camera failed: " + e.getMessage());
            // Releases a camera that opened but failed a later step.
            freeCameraResource();
            if (mOnCameraInitFailedListener != null) {
                mOnCameraInitFailedListener.OnInitFailed();
            }
            return false;
        }
    }

    /**
     * Starts recording a new clip; the count starts again at 0.
     */
    public void record(OnRecordFinishListener listener) {
        mOnRecordFinishListener = listener;
        // Opens the camera on demand if the surface callback has not or it failed. On failure only
        // the camera-failure listener hears of it, not the one passed here.
        if (mCamera == null && !initCamera()) {
            return;
        }
        mVecordFile = new File(Constants.APP_PICS_FOLDER, Constants.generateFileName() + ".mp4");
        try {
            mMediaRecorder = new MediaRecorder();
            // The camera must be unlocked before setCamera so the recorder can use it; stop and
            // the catch below relock it.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // sizes, then output file, prepare and start.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mMediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
            // The hint tells players how far to turn the clip: 270 degrees for the front camera,
            // 90 for the back.
            mMediaRecorder.setOrientationHint(isFrontCamera() ? 270 : 90);
            mMediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            L.e("PublishMovieRecorderView", "record failed: " + e.getMessage());
            // The recorder is dropped and the camera taken back for preview; if relocking throws,
            // the camera is reopened from scratch.
            releaseRecord();
            try {
                mCamera.lock();
                mCamera.startPreview();
            } catch (RuntimeException re) {
                initCamera();
            }
            listener.onRecordFailed();
            return;
        }
        // Set only after start succeeded, so stop calls MediaRecorder.stop only on a started
        // recorder.
        isRecording = true;
        mTimeCount = 0;
        mHandler.postDelayed(mTicker, 1000);
    }

    /**
     * Ends the recording, if one runs, and keeps the preview going.
     */
    public void stop() {
        // Removing the tick before the guard also cancels a tick pending with no recording.
        mHandler.removeCallbacks(mTicker);
        if (!isRecording) {
            return;
        }
        isRecording = false;
        try {
            // The exception is caught so the recorder is still released and the preview restored.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // A recording stopped before any frame was written has no valid file.
            L.e("PublishMovieRecorderView", "stop failed: " + e.getMessage());
        }
        releaseRecord();
        if (mCamera != null) {
            try {
                mCamera.lock();
                mCamera.startPreview();
            } catch (RuntimeException e) {
                initCamera();
            }
        }
    }

    /**
     * Switches between the back and the front camera while not recording.
     */
    public void changeCameraPosition() {
        // Refused while recording, because the recorder holds the camera.
        if (isRecording || Camera.getNumberOfCameras() < 2) {
            return;
        }
        // Picks the opposite facing; if no camera faces that way, findCamera returns camera 0.
        mCameraId = findCamera(isFrontCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        initCamera();
    }

    public int getTimeCount() {
        return mTimeCount;
    }

    public File getmVecordFile() {
        return mVecordFile;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Ends and releases the recording, then reports failure to the listener given to record.
        stop();
        if (mOnRecordFinishListener != null) {
            mOnRecordFinishListener.onRecordFailed();
        }
    }

    private boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * The first camera facing that way, else camera 0.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    private void releaseRecord() {
        if (mMediaRecorder != null) {
            // Clearing the error listener before release stops a late error from calling back into
            // stop.
            mMediaRecorder.setOnErrorListener(null);
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void freeCameraResource() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends recording and frees the camera even if the surface was not destroyed first;
        // repeating both calls does nothing, since isRecording and mCamera are already cleared.
        stop();
        freeCameraResource();
        super.onDetachedFromWindow();
    }
}
