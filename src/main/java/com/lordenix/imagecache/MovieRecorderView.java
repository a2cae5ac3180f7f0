/*
 * Shows the camera preview on a SurfaceView and records it to an MPEG-4 file in 66/Video on
 * external storage. The surface's creation opens the camera and its destruction calls stop. record
 * unlocks the open camera, hands it to a MediaRecorder, starts it, and then runs a Timer that
 * counts seconds and at 30 posts stop and the listener call to the UI thread. stop ends the
 * recorder before the camera is relocked and released.
 */
package com.lordenix.imagecache;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.lordenix.util.L;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Camera preview that records a video of at most 30 seconds into 66/Video on external storage.
 */
public class MovieRecorderView extends LinearLayout {

	/** Called on the main thread when the recording reaches its maximum length. */
	public interface OnRecordFinishListener {
		void onRecordFinish();
	}

	private static final int RECORD_MAX_TIME = 30;

	private final SurfaceHolder surfaceHolder;
	private Camera camera;
	private MediaRecorder mediaRecorder;
	private Timer timer;
	private int timeCount;
	private File mVecordFile;
	private OnRecordFinishListener onRecordFinishListener;

	public MovieRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		SurfaceView surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				initCamera();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				stop();
			}
		});
	}

	private void initCamera() {
		if (camera != null) {
			// A camera already opened by the surface callback or an earlier record is kept.
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (RuntimeException e) {
			L.e("MovieRecorderView", "camera: " + e);
			// When the camera cannot be opened the field stays null, and record returns without
			// starting.
			camera = null;
		} catch (IOException e) {
			L.e("MovieRecorderView", "preview: " + e);
		}
	}

	private void freeCamera() {
		if (camera != null) {
			camera.stopPreview();
			// Takes the camera back from the recorder, which record gave it to by unlocking,
			// before releasing it.
			camera.lock();
			camera.release();
			camera = null;
		}
	}

	/** Starts recording; the listener hears when 30 seconds are full. */
	public void record(OnRecordFinishListener listener) {
		onRecordFinishListener = listener;
		File dir = new File(Environment.getExternalStorageDirectory(), "66" + File.separator + "Video");
		// An existing folder is used as it is; only a failed creation aborts the recording.
		if (!dir.exists() && !dir.mkdirs()) {
			L.e("MovieRecorderView", "cannot create " + dir);
			return;
		}
		mVecordFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");
		initCamera();
		if (camera == null) {
			return;
		}
		try {
			// The camera must be unlocked before MediaRecorder can use it through setCamera.
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// The source setters come before the output format and the encoders after it;
			// MediaRecorder rejects any other order with an IllegalStateException.
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Matches the 90-degree preview rotation, so players show the video upright.
			mediaRecorder.setOrientationHint(90);
			mediaRecorder.setOutputFile(mVecordFile.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IOException e) {
			L.e("MovieRecorderView", "record: " + e);
			releaseRecord();
			return;
		} catch (RuntimeException e) {
			L.e("MovieRecorderView", "record: " + e);
			releaseRecord();
			return;
		}
		timeCount = 0;
		timer = new Timer();
		// Ticks once a second after a one-second delay, so the 30th tick comes 30 seconds after
		// recording began.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timeCount++;
				if (timeCount == RECORD_MAX_TIME) {
					// The timer runs on its own thread; stop and the listener run on the UI thread
					// through the view's handler.
					post(new Runnable() {
						@Override
						public void run() {
							stop();
							if (onRecordFinishListener != null) {
								onRecordFinishListener.onRecordFinish();
							}
						}
					});
				}
			}
		}, 1000, 1000);
	}

	/** Ends the recording and frees the camera. */
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// stopped before any frame was written; the file is unusable
				L.e("MovieRecorderView", "stop: " + e);
			}
		}
		releaseRecord();
		// The recorder is released first so that it no longer holds the camera when the camera is
		// relocked and released.
		freeCamera();
	}

	private void releaseRecord() {
		if (mediaRecorder != null) {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/** Seconds recorded so far. */
	public int getTimeCount() {
		return timeCount;
	}

	/** The file being recorded, or null before the first recording. */
	public File getmVecordFile() {
		return mVecordFile;
	}
}
