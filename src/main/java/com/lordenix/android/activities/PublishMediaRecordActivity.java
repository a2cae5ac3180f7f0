/*
 * Runs a full-screen video recorder around PublishMovieRecorderView. The shoot button starts
 * recording and swaps the controls, and the finish and close buttons apply a minimum-length check.
 * Recorder callbacks post message 2 to the handler for a finished recording and message 3 for a
 * failure, and the handler then calls finishActivity or shows an error dialog. finishActivity
 * builds a PublishPhotoItem from the recorded file, posts it on EventBus and closes the screen,
 * but only while isFinish is true. onSaveInstanceState clears that flag and onResume sets it
 * again.
 */
package com.lordenix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.activities.base.BaseActivity;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;
import com.lordenix.android.widgets.PublishMovieRecorderView;

import de.greenrobot.event.EventBus;

public class PublishMediaRecordActivity extends BaseActivity implements PublishMovieRecorderView.OnCountUpdateListener{

    private PublishMovieRecorderView mRecorderView;
    private Button mShootBtn;
    private Button mFinish_button;
    private ImageView mChangeBtn;
    private ImageView mCloseBtn;
    private TextView mTimeCount;
    /**
     * True while the activity is resumed; when false, finishActivity does nothing, so a late
     * message 2 neither posts an item nor closes the screen.
     */
    private boolean isFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Registered here and unregistered in onDestroy, so this screen receives String events for
        // its whole lifetime.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_publish_media_record);
        mRecorderView = (PublishMovieRecorderView) findViewById(R.id.movieRecorderView);
        mRecorderView.setOnCountUpdateListener(this);
        mRecorderView.setOnCameraInitFailedListener(new PublishMovieRecorderView.OnCameraInitFailedListener() {
            @Override
            public void OnInitFailed() {
                // A camera that cannot start leads to the same dialog as a failed recording;
                // confirming it closes the screen.
                handler.sendEmptyMessage(3);
            }
        });
        mShootBtn = (Button) findViewById(R.id.shoot_button);
        mFinish_button = (Button) findViewById(R.id.finish_button);
        mChangeBtn = (ImageView) findViewById(R.id.change_position);
        mTimeCount = (TextView) findViewById(R.id.time_count);
        mCloseBtn = (ImageView) findViewById(R.id.close_btn);
        mShootBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the shoot and camera-switch buttons are hidden and finish is
                // shown. The close button uses the visibility of finish to tell whether recording
                // is in progress.
                mShootBtn.setVisibility(View.INVISIBLE);
                mFinish_button.setVisibility(View.VISIBLE);
                mChangeBtn.setVisibility(View.INVISIBLE);
                mRecorderView.record(new PublishMovieRecorderView.OnRecordFinishListener() {
                    @Override
                    public void onRecordFinish() {
                        handler.sendEmptyMessage(2);
                    }
                    @Override
                    public void onRecordFailed() {
                        handler.sendEmptyMessage(3);
                    }
                });
            }
        });

        mFinish_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFinish();
            }
        });
        mChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecorderView.changeCameraPosition();
            }
        });
        //视频录制界面关闭按钮处理
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, closing goes through the same length check as finish instead of
                // leaving straight away.
                if (mFinish_button.getVisibility() == View.VISIBLE) {
                    onClickFinish();
                } else {
                    PublishMediaRecordActivity.this.finish();
                }
            }
        });
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }


    private void onClickFinish() {
        // A count of 2 or more ends normally through message 2. A count of 0 or 1 deletes the
        // file, stops the recorder, shows a toast and restores the pre-recording buttons so the
        // user can shoot again.
        if (mRecorderView.getTimeCount() > 1) {
            handler.sendEmptyMessage(2);
        } else {
            if (mRecorderView.getmVecordFile() != null) {
                mRecorderView.getmVecordFile().delete();
            }
            mRecorderView.stop();
            Toast.makeText(this, "视频录制时间太短", Toast.LENGTH_SHORT).show();

            mShootBtn.setVisibility(View.VISIBLE);
            mFinish_button.setVisibility(View.INVISIBLE);
            mChangeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isFinish = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stops recording once state is saved and blocks finishActivity until onResume sets the
        // flag again.
        isFinish = false;
        mRecorderView.stop();
    }

    private void finishActivity() {
        if (isFinish) {
            mRecorderView.stop();
            String mVecordFilePath = mRecorderView.getmVecordFile().toString();

            PublishPhotoItem cameraItem = new PublishPhotoItem();
            cameraItem.setImgType(2);
            cameraItem.setThumbnailPath(mVecordFilePath);
            cameraItem.setImagePath(mVecordFilePath);
            cameraItem.setImageId(mVecordFilePath);
            cameraItem.setIsSelected(true);
            cameraItem.setDuration(mRecorderView.getTimeCount());
            if (mRecorderView.getmVecordFile() != null) {
                cameraItem.setAudioSize(mRecorderView.getmVecordFile().length());
            }
            // The metadata values come back as strings that may be null or empty, and each is
            // parsed only when non-empty. A parse or extraction failure is printed and leaves that
            // size unset, and release always runs in finally.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(mVecordFilePath);
                String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                L.i("PublishMediaRecordActivity", "Height---" + height);
                L.i("PublishMediaRecordActivity", "Width---" + width);
                if (!StringUtils.isEmpty(width)) {
                    cameraItem.setHeight(Integer.parseInt(width));
                }
                if (!StringUtils.isEmpty(height)) {
                    cameraItem.setWidth(Integer.parseInt(height));
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    mmr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }


            L.i("finishActivity", "---------------" + mVecordFilePath);
            // Hands the item to EventBus subscribers for PublishPhotoItem before the screen
            // closes.
            EventBus.getDefault().post(cameraItem);
            this.finish();
        }
    }

    /**
     * Created on the main thread during construction, so it runs recorder callbacks on that
     * thread's looper; message values other than 2 and 3 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:                                  //录制完成
                    finishActivity();
                    break;

                case 3:
                    showAlertDialog();
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    public void onEvent(String data){
        L.e("PublishMediaRecordActivity onEvent:" + data);
    }

    public void onEventMainThread(String data){
        L.e("PublishMediaRecordActivity onEvent:" + data);
    }


    public interface OnShootCompletionListener {
        void OnShootSuccess(String path, int second);
        void OnShootFailure();

    }

    @Override
    public void OnUpdate(int count) {
        // Each recorder count update is shown as elapsed time, and the label stays hidden until
        // the first update.
        mTimeCount.setText(count2time(count));
        mTimeCount.setVisibility(View.VISIBLE);
    }

    /**
     * Formats a count as minutes and seconds with one fixed leading zero on the minutes. For
     * example, 75 gives "01:15" and 9 gives "00:09". Counts of 600 or more give three minute
     * digits, such as "010:00".
     */
    private String count2time(int count) {
        int min = count / 60;
        int sec = count % 60;
        return "0" + min + ":" + (sec < 10 ? "0" + sec : sec);
    }


    private void showAlertDialog() {
        // Confirming the dialog finishes the activity, so any camera failure ends the recording
        // screen.
        Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.publish_camera_init_failed))
                .setMessage(getString(R.string.publish_camera_init_failed_tips))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PublishMediaRecordActivity.this.finish();
                    }
                })
                .create();
        dialog.show();
    }
}
