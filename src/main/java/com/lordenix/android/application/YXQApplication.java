package com.lordenix.android.application;

import android.app.Application;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lordenix.android.media.MediaUtils;
import com.lordenix.android.tool.recorder.FloatActivity;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.SPUtils;
import com.lordenix.android.widgets.PublishInputDialog;
import com.lordenix.android.widgets.PublishVoteDialog;
import com.orm.SugarContext;

/**
 * The app's Application: starts Fresco and Sugar, and holds the process-wide state the screens
 * share (the running screen recorder, the open publish dialogs, the publishing flags).
 */
public class YXQApplication extends Application {

    private static YXQApplication instance;

    /** The publish dialog last opened from the home tab; HomeFragment dismisses it. */
    public static PublishInputDialog sPublishDialog;
    public static PublishVoteDialog sPublishVoteDialog;

    /** The recorder while it runs, so other screens can stop it. */
    private FloatActivity floatActivity;
    /** True while a comment is being sent; publishing waits for it. */
    private boolean isPublishComment = false;
    /** True while DownloadService or DownloadThread is fetching a file. */
    private boolean isDownload = false;
    /** Layout of the recorder's floating window, kept across its screens. */
    private WindowManager.LayoutParams mywmParams = new WindowManager.LayoutParams();

    public static YXQApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
        SugarContext.init(this);
        // Videos are cached in the app's own external folder when there is one.
        String externalDir = getExternalFileDir();
        if (externalDir != null) {
            MediaUtils.setVideoCacheDir(externalDir);
        }
        // Comments newer than the first start are marked as new (ReceivedCommentListAdapter).
        if (!SPUtils.contains(this, "app_first_start")) {
            SPUtils.put(this, "app_first_start", System.currentTimeMillis());
        }
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    /** Only one post, vote or comment is sent at a time. */
    public boolean canPublish() {
        return !isPublishComment;
    }

    public void setIsPublishComment(boolean isPublishComment) {
        this.isPublishComment = isPublishComment;
    }

    public FloatActivity getFloatActivity() {
        return floatActivity;
    }

    public void setFloatActivity(FloatActivity floatActivity) {
        this.floatActivity = floatActivity;
    }

    public WindowManager.LayoutParams getMywmParams() {
        return mywmParams;
    }

    public void setDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    /** The app's external files folder, or null when external storage is not available. */
    public String getExternalFileDir() {
        return FileUtil.getExternalFileDir(this);
    }
}
