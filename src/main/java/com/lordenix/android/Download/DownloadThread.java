/*
 * Downloads a URL into a file under the app's external files directory on a background thread. It
 * resumes from the file's current length by sending a Range header, and reports each outcome as a
 * DownloadResult event on EventBus. It also sends Handler messages that update the application's
 * download flag and, for startNotifyDownload, a custom progress notification. That notification's
 * close button broadcasts an intent whose receiver calls setCanceled, so the canceled flag is
 * shared between that caller and the download thread. setNotificationTitle, setSender and
 * setAction only take effect if called before the download starts.
 */
package com.lordenix.android.Download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lordenix.android.R;
import com.lordenix.android.activities.MainActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.L;
import com.lordenix.android.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadThread {

    private YXQApplication app;
    /**
     * Message codes for mHandler; the worker thread sends them and handleMessage runs them on the
     * Looper of the thread that constructed this object.
     */
    private static final int DOWNLOAD_FINISHED = 0;
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_CANCELED = 2;

    /**
     * Static, so every instance shares it, and handleDownload overwrites it whenever the
     * application reports an external files directory.
     */
    private static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    private static final int BUFF_SIZE = 1024 * 20;
    /**
     * Set on every terminal outcome as well as by setCanceled; the read loop checks it before
     * writing each chunk.
     */
    private boolean canceled;
    /**
     * True only after startNotifyDownload; the handler touches the notification only when this is
     * set and mNotificationManager is non-null.
     */
    boolean notify = false;
    Notification mNotification;
    private String mNotificationTitle;

    private String mNotificationIconUrl;

    private int mNotifyId;
    private BroadcastReceiver mClickReceiver;

    /**
     * Runs the download without a notification, so progress and completion reach callers only
     * through EventBus results and the application flag.
     */
    public void startDownload(final String downloadUrl, final String savedFileName) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    handleDownload(downloadUrl, savedFileName);
                }
            }).start();        
    }

    /**
     * The application instance is kept so the handler can flip its download flag.
     */
    public DownloadThread() {
        app = YXQApplication.getInstance();
    }

    /**
     * The static counter is incremented first, so each notified download gets its own notification
     * id and PendingIntent request code; starting from 0x42, the first call uses 0x43. The
     * notification and click receiver are set up on the calling thread before the worker starts.
     */
    public void startNotifyDownload(final Context mContext, final String downloadUrl, final String savedFileName) {
        this.mContext = mContext;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        NOTIFY_ID++;
        mNotifyId = NOTIFY_ID;
        notify = true;
        setUpNotification();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleDownload(downloadUrl, savedFileName);
                // Runs only after handleDownload returns, so the close button reaches this
                // instance for the whole download.
                mContext.getApplicationContext().unregisterReceiver(mClickReceiver);
            }
        }).start();
    }

    /**
     * setUpNotification reads these values, so they take effect only if this is called before
     * startNotifyDownload.
     */
    public void setNotificationTitle(String mTitle, String url) {
        this.mNotificationTitle = mTitle;
        this.mNotificationIconUrl = url;
    }

    /**
     * Every instance registers for this same action; the notify_id extra tells their receivers
     * apart.
     */
    private static final String STATUS_BAR_COVER_CLICK_ACTION = "click_action";
    static int NOTIFY_ID = 0x42;

    /**
     * Builds the RemoteViews layout and posts it as an ongoing notification. The icon is loaded
     * asynchronously and applied to contentView when Glide delivers it, which can be after the
     * notify call at the end.
     */
    private void setUpNotification() {
        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(mContext);

        final RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.download_notification_layout);
        if (!StringUtils.isEmpty(mNotificationIconUrl)) {
            Glide.with(mContext).load(StringUtils.getPicHttpUrl(mNotificationIconUrl)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    contentView.setImageViewBitmap(R.id.image, resource);
                }
            });
        }

        if (!StringUtils.isEmpty(mNotificationTitle)) {
            contentView.setTextViewText(R.id.name, mNotificationTitle);
        } else {
            contentView.setTextViewText(R.id.name, "66游戏圈");
        }
        contentView.setTextViewText(R.id.tv_progress, "正在为您下载");

        BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getIntExtra falls back to this instance's own id, so a broadcast with this
                // action but no notify_id extra matches every registered download.
                if (intent.getAction().equals(STATUS_BAR_COVER_CLICK_ACTION)
                        && intent.getIntExtra("notify_id", mNotifyId) == mNotifyId) {
                    setCanceled();
                }
            }
        };

        IntentFilter filter = new IntentFilter(STATUS_BAR_COVER_CLICK_ACTION);
        // Registered on the application context, which is the same context startNotifyDownload
        // unregisters it from.
        mContext.getApplicationContext().registerReceiver(onClickReceiver, filter);
        mClickReceiver = onClickReceiver;

        Intent buttonIntent = new Intent(STATUS_BAR_COVER_CLICK_ACTION);
        buttonIntent.putExtra("notify_id", mNotifyId);
        // Using mNotifyId as the request code keeps each download's close-button PendingIntent
        // distinct.
        PendingIntent pendButtonIntent = PendingIntent.getBroadcast(mContext, mNotifyId, buttonIntent, 0);
        contentView.setOnClickPendingIntent(R.id.notify_close, pendButtonIntent);

        mBuilder.setContent(contentView)
                .setWhen(System.currentTimeMillis())
                .setTicker("开始下载")
                .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher);
        mNotification = mBuilder.build();
        // Assigning the field replaces any flags the builder set, leaving only FLAG_ONGOING_EVENT.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotificationManager.notify(mNotifyId, mNotification);
    }

    /**
     * Both are set only by startNotifyDownload; with startDownload they stay null, which the
     * handler guards against.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;

    //请求id
    String requestId;

    //请求的action
    String action;

    /**
     * Copied onto every result by onDownloadResult when non-null.
     */
    public void setSender(String requestId) {
        this.requestId = requestId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Resumes by treating the existing file length as already downloaded. For example, a 5000-byte
     * file sends "bytes=5000-". A 416 reply means nothing is left, a 200 or 206 streams the body,
     * and any other code or IOException is reported as error_download.
     */
    private void handleDownload(String downloadUrl, String fileName) {
        int oldProgress = 0;
        boolean isFileNew = false;
        if(YXQApplication.getInstance().getExternalFileDir() != null) {
            rootPath = YXQApplication.getInstance().getExternalFileDir() + "/";
        }
        String savedName = rootPath + fileName;
        RandomAccessFile raf = null;
        try {
            File file = new File(rootPath);
            if (!file.exists()) {
                isFileNew = true;
                file.mkdirs();
            }

            File ApkFile = new File(savedName);
            // "rws" creates the file if it is missing and writes content and metadata
            // synchronously; seeking to the end makes later writes append.
            raf = new RandomAccessFile(ApkFile, "rws");
            raf.seek(raf.length());
            long cacheSize = raf.length();

            HttpURLConnection httpConnection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            httpConnection.setConnectTimeout(3000);
            httpConnection.setRequestProperty("RANGE", "bytes=" + cacheSize + "-");
            int responseCode = httpConnection.getResponseCode();

            L.e("responseCode:" + responseCode);

            // 416 means the requested range starts past the end of the resource.
            if (responseCode == 416) {
                canceled = true;
                // isFileNew reflects only whether the directory had to be created, not whether the
                // file existed.
                if(!isFileNew) {  // 表明本地已有
                    L.e("本地已下载");
                    onDownloadResult(new DownloadResult("finish", downloadUrl, savedName));
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
                } else {
                    onDownloadResult(new DownloadResult("error_download", downloadUrl));
                }
            } else if (responseCode == 200 || responseCode == 206) {
                // A 200 reply means the server ignored the range and is sending the whole file, so
                // the partial data is discarded and writing restarts at byte 0.
                if (responseCode == 200 && cacheSize > 0) {
                    raf.setLength(0);
                    raf.seek(0);
                    cacheSize = 0;
                }
                InputStream is = httpConnection.getInputStream();
                int length = httpConnection.getContentLength();
                L.e("cacheSize : " + cacheSize + "  length : " + length);
                byte[] buf = new byte[BUFF_SIZE];
                int size = 0;
                try {
                    // For a 206 reply the content length covers only the remaining bytes. For
                    // example, 5000 cached + 15000 sent = 20000 total. If the length is unknown
                    // (-1), so is the total, and no progress is reported.
                    long allSize = length < 0 ? -1 : cacheSize + length;
                    while ((size = is.read(buf)) != -1) {
                        if (canceled) {
                            onDownloadResult(new DownloadResult("error_download", downloadUrl));
                            break;
                        }
                        try {
                            raf.write(buf, 0, size);
                            cacheSize += size;
                            // Percent of the total. For example, 10000 of 20000 bytes gives 50.
                            int progress = (int) (((float) cacheSize / (float) allSize) * 100);
                            //同步下载进度
                            Message msg = mHandler.obtainMessage();
                            msg.what = DOWNLOAD_PROGRESS;
                            msg.arg1 = progress;
                            // Reports only when the integer percentage rises by at least one
                            // point, so at most about one message per percent is sent. A truncated
                            // 49.9 stays at 49 until 50 is reached.
                            if (progress >= oldProgress + 1) {
                                mHandler.sendMessage(msg);
                                oldProgress = progress;
                                DownloadResult result = new DownloadResult("progress", downloadUrl);
                                result.mExtra = String.valueOf(progress);
                                onDownloadResult(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            canceled = true;
                            onDownloadResult(new DownloadResult("error_download", downloadUrl));
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    canceled = true;
                    onDownloadResult(new DownloadResult("error_net", downloadUrl));
                }

                // size is -1 only when the loop ended at end of stream; a break or a thrown read
                // leaves it non-negative, so finish is not reported after a cancel or failure.
                if(size == -1) {
                    onDownloadResult(new DownloadResult("finish", downloadUrl, savedName));
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
                    canceled = true;
                }

                is.close();
                httpConnection.disconnect();

            } else {
                canceled = true;
                onDownloadResult(new DownloadResult("error_download", downloadUrl));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            canceled = true;
            onDownloadResult(new DownloadResult("error_download", downloadUrl));
        } catch (IOException e) {
            L.e("FileNotFoundException");
            canceled = true;
            onDownloadResult(new DownloadResult("error_download", downloadUrl));
            e.printStackTrace();
        } finally {
            // Runs on every path, closing the file even after an early error.
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * DOWNLOAD_PROGRESS updates the progress bar below 100 and, at 100, replaces the notification
     * with a dismissible completion notice that opens MainActivity with completed=yes.
     * DOWNLOAD_FINISHED and DOWNLOAD_CANCELED clear the application flag and remove the
     * notification.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    final int rate = msg.arg1;
                    app.setDownload(true);

                    if (notify && mNotificationManager != null) {
                        if (rate < 100) {
                            // Edits the RemoteViews of the notification posted in
                            // setUpNotification and re-posts it under the same id, replacing it.
                            mNotification.contentView.setProgressBar(R.id.progressbar, 100, rate, false);
                            mNotificationManager.notify(mNotifyId, mNotification);
                        } else {
                            L.d("下载完毕!!!!!!!!!!!");
                            Intent intent = new Intent(mContext, MainActivity.class);
                            intent.putExtra("completed", "yes");
                            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(mContext);
                            mBuilder.setContentTitle(mContext.getResources().getString(R.string.download_finished))
                                    .setContentText(mContext.getResources().getString(R.string.download_file_finished))
                                    .setContentIntent(contentIntent)
                                    .setContent(null)
                                    .setSmallIcon(R.mipmap.ic_launcher);

                            Notification notification = mBuilder.build();
                            // AUTO_CANCEL replaces the ongoing flag, so the user can dismiss the
                            // completion notice.
                            notification.flags = Notification.FLAG_AUTO_CANCEL;
                            mNotificationManager.notify(mNotifyId, notification);
                        }
                    }
                    break;

                case DOWNLOAD_FINISHED:
                    app.setDownload(false);
                    if (notify && mNotificationManager != null) {
                        mNotificationManager.cancel(mNotifyId);
                    }
                    break;
                case DOWNLOAD_CANCELED:
                    app.setDownload(false);
                    if (notify && mNotificationManager != null) {
                        mNotificationManager.cancel(mNotifyId);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * May be called from any thread; the download loop notices the flag on its next chunk, while
     * the notification is removed through the handler right away.
     */
    public void setCanceled() {
        this.canceled = true;
        mHandler.sendEmptyMessage(DOWNLOAD_CANCELED);
    }

    /**
     * Called on the download thread; tags the result with the optional sender and action before
     * posting it to the default bus.
     */
    private void onDownloadResult(DownloadResult result) {
        if(requestId != null) {
            result.setSender(requestId);
        }

        if(action != null) {
            result.setAction(action);
        }

        EventBus.getDefault().post(result);
    }

}
