/*
 * Records the screen together with microphone audio into an MP4 file, using MediaProjection and
 * MediaRecorder, while a floating control stays over other apps. onCreate reads the intent extras
 * and ensures the save directory exists. readyForUse then measures the display, picks a bitrate
 * tier, adds a watermark window and either the camera float view or the edge view, and sends the
 * task to the background. A start click asks for screen-capture permission; onActivityResult then
 * configures and prepares the recorder, obtains the projection, and starts recording through a
 * virtual display that feeds the recorder's surface. Stop, max duration, projection stop, preview
 * error and onDestroy all go through releaseAll, and every overlay shares the one wmParams object
 * taken from the application.
 */
package com.lordenix.android.tool.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lordenix.android.R;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.tool.recorder.OrientationSensor.ChangeOrientationHandler;
import com.lordenix.android.tool.recorder.OrientationSensor.OrientationSensorListener;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.tool.recorder.widgets.FloatView;
import com.lordenix.android.tool.recorder.widgets.GuideDialog;
import com.lordenix.android.tool.recorder.widgets.WeltView;
import com.lordenix.android.utils.ToastUtil;
import com.lordenix.android.utils.errorlog.ExceptionHandler;
import com.lordenix.android.widgets.CustomDialog;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

/**
 * Serves as the listener for the float view, the edge view, the guide dialog and MediaRecorder
 * info/error events, so those widgets call back into start, stop and onPreviewError here; Lollipop
 * is the first API level with MediaProjection.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatActivity extends Activity implements FloatView.FloatViewClickListener
        ,MediaRecorder.OnInfoListener,MediaRecorder.OnErrorListener,
        GuideDialog.OnGuideDismissListener,WeltView.WeltViewClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Request code for the capture-permission activity started in shareScreen; onActivityResult
     * treats any other code the same as a refusal.
     */
    private static final int PERMISSION_CODE = 1;

    /**
     * Placeholders that readyForUse overwrites with the default display's pixel size; they drive
     * the video size, the virtual display size and the overlay positions.
     */
    private int DISPLAY_WIDTH = 1080;
    private int DISPLAY_HEIGHT = 1920;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private int mScreenDensity;
    private MediaProjectionCallback mMediaProjectionCallback;
    private MediaProjectionManager mProjectionManager;

    private FloatView myFV;
    private WeltView weltFloatView;
    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;

    private boolean isMediaStart = false;
    /**
     * Index into videoBitRate chosen by getBitPosition from the pixel count; it stays 2 if
     * readyForUse never runs.
     */
    private int bitPosition = 2;
    private int[] videoBitRate = {2 * 1024 * 1024,3 * 1024 * 1024,3 * 1024 * 1024};
    private int[] screenSize = {640 * 600, 1280 * 720, 1920 * 1080};

    private ImageView waterMarkIv;
    /**
     * Full path of the current output file, built in initRecorder and reused by the scan
     * broadcasts, the playback intent and the delete in onPreviewError.
     */
    private String fileNameStiff;

    private String appInfoPackage;
    /**
     * Time of the last accepted start click; start ignores clicks within 2000 ms of it, and stop
     * acts only 2000 ms or more after it.
     */
    private long clickTime = 0;
    /**
     * True shows the camera FloatView and false shows the WeltView; it is persisted under
     * "float_view_data".
     */
    private boolean isOpen = true;
    private boolean isShowCamera = true;
    /**
     * Cleared when start launches the permission request and set again only when permission is
     * granted, so repeated clicks cannot open a second request.
     */
    private boolean isRequest = true;
    private Handler handler;
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;

    private String recorderSavePath ;
    private String actionFrom ;

    /**
     * The wake lock is acquired once in onCreate and released once in onDestroy.
     */
    PowerManager powerManager = null;
    PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 保证录像不中途中断
        super.onCreate(savedInstanceState);

        ExceptionHandler.register(this);
        // The post goes to other subscribers; this activity also receives it, but
        // onEventMainThread has no case for it. onDestroy posts the matching "action_over_record".
        EventBus.getDefault().register(this);
        EventBus.getDefault().post("action_start_record");

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen fully on, and acquire() has no timeout, so the lock
        // holds until onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        //请求唤醒让屏幕不灭
        wakeLock.acquire();

        // The application holds this activity while it lives; onDestroy sets it back to null.
        YXQApplication.getInstance().setFloatActivity(this);
        Intent it = getIntent();
        // The action is forwarded to the playback screen, the save path is used for output, and
        // the app-info extra is passed on unchanged.
        if(it != null) {
            actionFrom = it.getAction();
            recorderSavePath = it.getStringExtra("key_recorder_save_path");
            appInfoPackage = it.getStringExtra("key_app_info");
        }
        createFilePath();
        readyForUse();
    }

    public boolean isMediaStart() {
        return isMediaStart;
    }

    //检测该文件是否创建如果没有则创建
    private void createFilePath() {
        // With no path nothing is created here; initRecorder then falls back to
        // Constants.SAVE_PATH.
        if(TextUtils.isEmpty(recorderSavePath)){
            return;
        }
        File file = new File(recorderSavePath);
        if(!file.exists()){
            file.mkdirs();
            //同时刷新MediaStore表
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + recorderSavePath));
            YXQApplication.getInstance().sendBroadcast(intent);
        }
    }

    private void initView() {
        setContentView(R.layout.tool_recorder_activity_float);
    }

    private void readyForUse() {
        // The orientation listener is built here, but it is registered with the accelerometer only
        // after recording starts in onActivityResult.
        handler = new ChangeOrientationHandler(this);
        sm=(SensorManager)getSystemService(Service.SENSOR_SERVICE);
        sensor=sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
        initView();
        // The sizes are taken in the orientation current at creation; initRecorder and
        // createVirtualDisplay use them as-is for portrait and swapped for landscape.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        DISPLAY_WIDTH = metrics.widthPixels;
        DISPLAY_HEIGHT = metrics.heightPixels;

        bitPosition = getBitPosition(DISPLAY_WIDTH,DISPLAY_HEIGHT);
        // This must run before either float view is created, because it sets wm and wmParams,
        // which both creat methods use.
        creatWaterMark();

        // Both flags default to true, so the camera question appears until the user answers it
        // while the camera view is enabled.
        isOpen = (boolean) SPUtils.get(this,"float_view_data",true);
        isShowCamera = (boolean) SPUtils.get(this,"is_show_dialog_open_carmera",true);
        if(isShowCamera && isOpen){
            showIsOpenCameraDialog();
        }
        if(isOpen){
            creatFloatView();
        }else {
            creatWeltFloatView();
        }
        // Only creates the recorder and the projection manager; nothing is configured until
        // permission is granted.
        initMediaRecorder();
        // Moves the whole task back so the user returns to what was underneath, while the overlay
        // windows stay on screen.
        goHomePage();
    }

    /**
     * On max duration, onInfo shows this as a "saved" notice. The positive button finishes this
     * activity, and the negative one opens RecordActivity in a new task with the file-manager
     * extra. The window type lets it appear while this task is in the background.
     */
    private void showFailDialog(String title, String message){
        CustomDialog alertDialog;
        alertDialog = new CustomDialog.Builder(this)
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("返回app", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent it = new Intent();
                        it.setClass(getApplicationContext(), RecordActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        it.putExtra("action_open_file_manager", "action_open_file_manager");
                        getApplicationContext().startActivity(it);
                        dialog.dismiss();
                    }
                })
                .setTitle(title)
                .setMessage(message)
                .create();
        // Not cancelable, so the user must choose one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        alertDialog.show();
    }

    /**
     * "是" keeps the camera view and stops asking. "否" swaps the camera view for the edge view and
     * persists both choices, so readyForUse shows the edge view from then on.
     */
    private void showIsOpenCameraDialog(){
        CustomDialog alertDialog;
        alertDialog = new CustomDialog.Builder(this)
                .setPositiveButton("是",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SPUtils.put(FloatActivity.this,"is_show_dialog_open_carmera",false);
                        MobclickAgent.onEvent(FloatActivity.this,"ts-s");
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        isOpen = false;
                        removeFloatView();
                        creatWeltFloatView();
                        dialog.dismiss();
                        SPUtils.put(FloatActivity.this,"float_view_data",false);
                        SPUtils.put(FloatActivity.this,"is_show_dialog_open_carmera",false);
                        MobclickAgent.onEvent(FloatActivity.this,"ts-f");
                    }
                })
                .setTitle("是否露个脸")
                .setMessage("• 修改请前往\"我-录屏设置\"\n• 语音将全程记录")
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        // TYPE_SYSTEM_ALERT places the dialog above other apps, which needs the overlay
        // permission; it is pinned to the top-left corner.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.getWindow().setGravity(Gravity.TOP| Gravity.LEFT);
        alertDialog.show();
    }

    /**
     * greenrobot EventBus finds this handler by its name and runs it on the main thread. Reopen
     * picks the view from isOpen, and close removes only the camera FloatView.
     */
    public void onEventMainThread(String data) {
        switch (data){
            case "action_open_float_view":
                if(isOpen){
                    creatFloatView();
                }else {
                    creatWeltFloatView();
                }
                break;
            case "action_close_float_view":
                removeFloatView();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the first tier whose pixel limit is at least width*height, or 2 when none is. For
     * example, 720x1280 = 921,600 gives index 1 (3 MiB/s), 1080x1920 = 2,073,600 equals the last
     * limit and gives 2, and 1440x2560 exceeds every limit and keeps 2.
     */
    private int getBitPosition(int screenWidth,int screenHeight){
        int pix = screenWidth * screenHeight;
        int i = 2;
        for (int j = 0; j < screenSize.length; j++) {
            if (pix <= screenSize[j]) {
                i = j;
                break;
            }
        }
        return i;
    }
    /**
     * The recorder is kept if it already exists. The projection callback created here is
     * registered only once onActivityResult has a projection.
     */
    private void initMediaRecorder() {
        if( mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjectionCallback = new MediaProjectionCallback();
    }


    /**
     * Reuses the shared wmParams and overrides the watermark's gravity, alpha and position. Since
     * width is WRAP_CONTENT (-2), x becomes DISPLAY_WIDTH + 2, for example 1082 on a 1080-wide
     * screen, which pushes the view toward the right edge.
     */
    private void creatFloatView(){
        if (myFV == null) {
            myFV = new FloatView(this);
            myFV.setFloatViewClickListener(this);
        }
        wmParams.gravity =  Gravity.LEFT | Gravity.TOP;
        wmParams.alpha = 1f;
        wmParams.x = DISPLAY_WIDTH - wmParams.width;
        wmParams.y = 0;
        wm.addView(myFV, wmParams);
    }

    /**
     * Same placement as the camera view but at 0.6 alpha; show() is called only after the view is
     * attached.
     */
    private void creatWeltFloatView(){
        if (weltFloatView == null) {
            weltFloatView = new WeltView(this);
            weltFloatView.setWeltViewClickListener(this);
        }
        wmParams.gravity =  Gravity.LEFT | Gravity.TOP;
        wmParams.alpha = 0.6f;
        wmParams.x = DISPLAY_WIDTH - wmParams.width;
        wmParams.y = 0;
        wm.addView(weltFloatView, wmParams);
        weltFloatView.show();
    }

    /**
     * Only the camera float view has a preview to reorient; with the edge view this does nothing.
     */
    public void setFrontCameraDisplayOrientationForSenor() {
        if(myFV != null){
            myFV.setCameraDisplayOrientationForSenor(this);
        }
    }

    /**
     * Gets the WindowManager from the application context and configures the application's shared
     * LayoutParams. FLAG_NOT_FOCUSABLE keeps key input away from the overlay, and
     * FLAG_NOT_TOUCH_MODAL passes touches outside it to the windows behind.
     */
    private void creatWaterMark(){
        if (waterMarkIv == null) {
            waterMarkIv = new ImageView(this);
            waterMarkIv.setImageResource(R.mipmap.water_mark);
        }
        wm = (WindowManager) getApplicationContext()
                .getSystemService(getApplicationContext().WINDOW_SERVICE);

        wmParams = ((YXQApplication) getApplication()).getMywmParams();
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Toast类型window
        wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 设置图片格式效果为背景透明
        wmParams.format = PixelFormat.RGBA_8888;
        // 调整悬浮窗口至左下角
        wmParams.gravity =  Gravity.LEFT | Gravity.BOTTOM;

        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.x = 0;
        wmParams.y = DISPLAY_HEIGHT - wmParams.height;
        // The watermark is added first; the float views later reuse this same params object with
        // their own gravity, alpha and position.
        wm.addView(waterMarkIv, wmParams);
    }

    private void removeWaterMark(){
        // The attachment checks in the remove helpers let releaseAll run several times without
        // removing a view twice.
        if (waterMarkIv != null && waterMarkIv.isAttachedToWindow()) {
            wm.removeView(waterMarkIv);
        }
    }

    private void removeFloatView(){
        if (myFV != null && myFV.isAttachedToWindow()) {
            // The camera preview is stopped before its view leaves the window.
            stopPreview();
            wm.removeView(myFV);
        }
    }

    private void removeWeltView(){
        if (weltFloatView != null && weltFloatView.isAttachedToWindow()) {
            // Removal of the edge view is left to its own destroy().
            weltFloatView.destroy();
        }
    }

    /**
     * Undoes startPreview: the preview stops, the status returns to 0 and the default icon shows
     * again.
     */
    public void stopPreview() {
        if (myFV != null) {
            myFV.stopPreview();
            myFV.setCurrentStatus(0);
            myFV.setDefaultIconVisible();
        }
    }

    /**
     * Called after the recorder is prepared. The camera view starts its preview, and the edge view
     * switches to status 1, schedules hiding and plays its animation.
     */
    public void startPreview() {
        if(isOpen){
            if (myFV != null) {
                myFV.setDefaultIconGo();
                myFV.startPreview();
                myFV.setCurrentStatus(1);
            }
        }else {
            if(weltFloatView != null){
                weltFloatView.setCurrentStatus(1);
                weltFloatView.timerForHide(200);
                weltFloatView.startFiveAnimation();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The scan broadcast is sent here only if recording actually started. The over event is
     * posted while this activity is still registered.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().post("action_over_record");
        EventBus.getDefault().unregister(this);
        // isMediaStart must be read before releaseAll, because releaseMediaRecorder sets it back
        // to false.
        if(isMediaStart){
            releaseAll();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileNameStiff)));
        }else {
            releaseAll();
        }
        if(sm != null)
            sm.unregisterListener(listener);
        // Balances the single acquire in onCreate.
        if(wakeLock != null){
            wakeLock.release();
        }
        YXQApplication.getInstance().setFloatActivity(null);
        super.onDestroy();
    }

    /**
     * Setting the field to null means a later releaseAll, such as the one from
     * MediaProjectionCallback.onStop, finds nothing left to stop.
     */
    private void releaseMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * stop() runs only if recording started, and MediaRecorder.stop throws a RuntimeException when
     * no valid data was captured. Those exceptions are swallowed so that reset and release still
     * run. Only readyForUse calls initMediaRecorder, so each activity instance gets one recorder.
     */
    private void releaseMediaRecorder() {
        if(mMediaRecorder != null) {
            if(isMediaStart) {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                try {
                    mMediaRecorder.stop();
                } catch(IllegalStateException e) {
                } catch(RuntimeException e) {
                } catch (Exception e) {
                }
                isMediaStart = false;
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    private void goHomePage(){
        moveTaskToBack(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An unexpected request code is handled like a refusal: a toast, a full release and
        // finish.
        if (requestCode != PERMISSION_CODE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            Toast.makeText(this,"录屏权限被拒绝",Toast.LENGTH_SHORT).show();
            releaseAll();
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            Toast.makeText(this,"录屏权限被拒绝",Toast.LENGTH_SHORT).show();
            releaseAll();
            finish();
            return;
        }
        // The order follows MediaRecorder's rules: configure, then prepare, and only after that is
        // getSurface valid for createVirtualDisplay and can start be called. The projection is
        // obtained between these steps.
        isRequest = true;
        initRecorder();
        prepareRecorder();
        startPreview();
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // A null handler makes the projection deliver onStop on the current thread's looper.
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        try {
            if(mMediaRecorder != null){
                mVirtualDisplay = createVirtualDisplay();
                mMediaRecorder.start();
                isMediaStart = true;
                // The accelerometer listener is registered only after start succeeds, and
                // onDestroy unregisters it.
                sm.registerListener(listener,sensor,SensorManager.SENSOR_DELAY_UI);
            }else {
                releaseAll();
            }
            goHomePage();
        }catch (IllegalStateException e){
            releaseAll();
            ToastUtil.showToast(this,"录屏开启失败，请重试");
        }
    }

    /**
     * With no projection yet, this only launches the system capture prompt, and onActivityResult
     * completes the setup.
     */
    private void shareScreen() {
        if (mMediaProjection == null) {
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
            return;
        }
        mVirtualDisplay = createVirtualDisplay();
        mMediaRecorder.start();
    }

    private void stopScreenSharing() {
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        releaseMediaProjection();
    }

    /**
     * The size must match setVideoSize in initRecorder. Portrait uses the measured width and
     * height, and every other orientation swaps them; for example, a measurement of 1080x1920
     * gives 1920x1080 in landscape. AUTO_MIRROR makes the display copy the default screen.
     */
    private VirtualDisplay createVirtualDisplay() {
        int screenOrientation = getScreenOrientation();
        switch (screenOrientation){
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return mMediaProjection.createVirtualDisplay("MainActivity",
                        DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
            default:
                return mMediaProjection.createVirtualDisplay("MainActivity",
                        DISPLAY_HEIGHT, DISPLAY_WIDTH, mScreenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mMediaRecorder.getSurface(), null /*Callbacks*/, null /*Handler*/);
        }
    }

    @Override
    public void onSingleClick() {
    }

    /**
     * Ignored while a permission request is pending or within 2 s of the last accepted click. With
     * the camera view on, it also launches the OPEN_FLOAT activity. The watermark is removed
     * 300,000 ms (5 minutes) after the click, so only the first five minutes show it.
     */
    @Override
    public void start() {
        if(!isRequest){
            return;
        }
        if(System.currentTimeMillis() - clickTime >= 2000L){
            if(isOpen){
                Intent intent = new Intent("android.intent.action.OPEN_FLOAT");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getApplicationContext().startActivity(intent);
            }
            clickTime = System.currentTimeMillis();
            isRequest = false;
            shareScreen();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeWaterMark();
                }
            },300000L);
        }
    }

    /**
     * Requiring 2 s since start keeps a quick second tap from ending the recording. Releasing
     * first stops the recorder, which finalizes the file before the playback screen and the scan
     * use it.
     */
    @Override
    public void stop() {
        long time = System.currentTimeMillis() - clickTime;
        if(time >= 2000L) {
            releaseAll();
            goToRecordPlay();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileNameStiff)));
            finish();
        }
    }

    /**
     * Same ending as stop, but without the time check and without opening playback.
     */
    public void stopRecord() {
        releaseAll();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileNameStiff)));
        finish();
    }

    /**
     * Hands the playback screen the file, its directory, the package extra and the original
     * action.
     */
    private void goToRecordPlay(){
        Intent it = new Intent();
        it.setClass(FloatActivity.this,MediaPlayRecordActivity.class);
        it.putExtra("key_app_info",appInfoPackage);
        it.putExtra("KEY_PLAY_URL",fileNameStiff);
        it.putExtra("KEY_PATH_URL",recorderSavePath);
        it.setAction(actionFrom);
        startActivity(it);
    }

    /**
     * Discards the recording: it releases everything, deletes the MediaStore row whose DATA
     * matches the path, deletes the file, and then broadcasts a scan so the media scanner notices
     * the removal.
     */
    @Override
    public void onPreviewError() {
        releaseAll();
        String selection = MediaStore.Video.Media.DATA +" like?";
        String[] selectionArgs = {fileNameStiff};
        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                ,selection,selectionArgs);
        File file = new File(fileNameStiff);
        if(file.exists()){
            file.delete();
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileNameStiff)));
    }

    @Override
    public void onGuideDismiss(int guidePosition) {
        switch (guidePosition){
            default:
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Log.d("jimmy","what: " + what + " extra: " + extra);
    }

    //准备录像
    private void prepareRecorder() {
        try {
            mMediaRecorder.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Releases the overlays first, then the virtual display and projection, then the recorder.
     * Each step checks for null or attachment, so calls from onInfo, stop, the projection callback
     * and onDestroy can overlap.
     */
    public void releaseAll(){
        removeFloatView();
        removeWeltView();
        removeWaterMark();
        stopScreenSharing();
        releaseMediaRecorder();
    }

    //录像参数设置
    private void initRecorder() {
        // MediaRecorder requires this order: the sources before the output format, and the
        // encoders, bitrates and size after it.
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//AudioSource为使用麦克风录音
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);//VideoSource为使用Surface录像
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//为MPEG_4输出
        mMediaRecorder.setAudioEncodingBitRate(48000);//设置音频比特率
        mMediaRecorder.setVideoEncodingBitRate(videoBitRate[bitPosition]);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//音频编码器
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioChannels(2);//录制会议或电话采用单声道，而高质量音乐采用立体声
        // The bitrate comes from the tier chosen in readyForUse; for example, index 0 gives 2 ×
        // 1024 × 1024 = 2,097,152 bps.
        mMediaRecorder.setVideoFrameRate(50);
        int screenOrientation = getScreenOrientation();
        switch (screenOrientation){
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                mMediaRecorder.setVideoSize(DISPLAY_HEIGHT,DISPLAY_WIDTH);
                break;
        }
        // 20 × 60 × 1000 = 1,200,000 ms; reaching it raises MAX_DURATION_REACHED in onInfo.
        mMediaRecorder.setMaxDuration(20 * 60 * 1000);//设置最大录像时间
        String savePath;
        if(TextUtils.isEmpty(recorderSavePath)){
            savePath = Constants.SAVE_PATH;
        }else{
            savePath = recorderSavePath;
        }
        // Time.month is zero-based (0–11), and no field is zero-padded, so the name's digits vary
        // in length.
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        String fileName = "/recorder_"+t.year+
                t.month+
                t.monthDay+
                "_"+t.hour+"_"+t.minute+"_"+t.second+".mp4";
        // The name begins with "/", so savePath should not end with a separator.
        fileNameStiff = savePath+fileName;
        mMediaRecorder.setOutputFile(fileNameStiff);
        Log.d("file", "create recorder file : "+fileNameStiff);
    }

    /**
     * Finds the natural orientation by comparing the rotation with the current dimensions. For
     * example, rotation 90 at 1920x1080 means a device that is naturally portrait, which gives
     * LANDSCAPE, while rotation 0 at 1920x1200 falls to the second branch and also gives
     * LANDSCAPE. A square screen always takes the second branch.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
            // if the device's natural orientation is landscape or if the device
            // is square:
        } else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return orientation;
    }

    //录像信息监听
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The notice shortens the path to start at DCIM when it contains it; for example,
        // ".../0/DCIM/a.mp4" is shown as "/DCIM/a.mp4". The dialog is shown before releasing, and
        // its positive button finishes the activity.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
            //录像时间超过了设定的20分钟
            showFailDialog("保存成功","已保存至：/"+((fileNameStiff.contains(Environment.DIRECTORY_DCIM))?(fileNameStiff.substring(fileNameStiff.indexOf(Environment.DIRECTORY_DCIM),fileNameStiff.length())):fileNameStiff));
            releaseAll();
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + fileNameStiff)));
        }
    }

    //旋转屏幕
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metric = new DisplayMetrics();
        // 取得窗口属性
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
    }

    /**
     * Runs when the projection ends, whether the system ends it or releaseMediaProjection calls
     * stop(). It releases everything but neither finishes nor broadcasts a scan.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "MediaProjection Stopped");
            releaseAll();
        }
    }
}
