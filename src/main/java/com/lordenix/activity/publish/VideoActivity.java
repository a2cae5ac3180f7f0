/*
 * Records a clip with MovieRecorderView and returns its path to the caller as the mVecordFilePath
 * extra with RESULT_OK. The shoot button starts recording and swaps itself for the finish button.
 * Finishing comes either from that button or from the recorder's own finish callback, and both go
 * through one handler into finishActivity. The isFinish flag is cleared when state is saved and
 * set again on resume, so no result is returned while the activity is in the background.
 */
package com.lordenix.activity.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.imagecache.MovieRecorderView;

public class VideoActivity extends Activity {
	private MovieRecorderView mRecorderView;
	private Button mShootBtn;
	private Button mFinish_button;
	private boolean isFinish = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);

		mRecorderView = (MovieRecorderView) this.findViewById(
				R.id.movieRecorderView);
		mShootBtn = (Button) this.findViewById(R.id.shoot_button);
		mFinish_button = (Button) this.findViewById(R.id.finish_button);

		mShootBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShootBtn.setVisibility(View.GONE);
				mFinish_button.setVisibility(View.VISIBLE);
				mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {

					@Override
					public void onRecordFinish() {
						handler.sendEmptyMessage(1);
					}
				});
			}
		});
		mFinish_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A time count of 1 or less is rejected as too short: the file is deleted,
				// recording stops and the shoot button comes back.
				if (mRecorderView.getTimeCount() > 1) {
					handler.sendEmptyMessage(1);
				} else {
					if (mRecorderView.getmVecordFile() != null) {
						mRecorderView.getmVecordFile().delete();
					}
					mRecorderView.stop();
					Toast.makeText(VideoActivity.this, "视频录制时间太短", Toast.LENGTH_SHORT).show();
					mShootBtn.setVisibility(View.VISIBLE);
					mFinish_button.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		isFinish = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 停止录像，且不再回传结果
		isFinish = false;
		mRecorderView.stop();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Any message finishes, since what is never checked. The handler is created on the main
	 * thread, so finishActivity runs there whichever thread the recorder calls back on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishActivity();
		}
	};

	/**
	 * 完成录制
	 */
	private void finishActivity() {
		if (isFinish) {
			mRecorderView.stop();
			String mVecordFilePath = mRecorderView.getmVecordFile().toString();


			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("mVecordFilePath", mVecordFilePath);

			resultIntent.putExtras(bundle);

			setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * 录制完成回调接口
	 */
	public interface OnShootCompletionListener {
		public void OnShootSuccess(String path, int second);

		public void OnShootFailure();
	}
}
