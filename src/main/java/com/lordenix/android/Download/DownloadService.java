/*
 * Downloads a file on the IntentService worker thread, resuming from any bytes a previous attempt
 * left in the target file. startDownload queues an intent, and onHandleIntent unpacks the URL and
 * file name and hands them to handleDownload. handleDownload sends a byte-range request, appends
 * the response body and reports each step. Subscribers receive status as DownloadResult objects
 * posted to the default EventBus, while mHandler messages flip the application's download flag.
 * The static rootPath is shared by all calls.
 */
package com.lordenix.android.Download;

import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.lordenix.android.R;
import com.lordenix.android.activities.MainActivity;
import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.utils.FileUtil;
import com.lordenix.android.utils.L;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends IntentService {

    public static final String EXTRA_DOWNLOAD_PATH = "com.lordenix.intentservice.extra.DOWNLOAD";
    public static final String EXTRA_DOWNLOAD_SAVED_FILE = "com.lordenix.intentservice.extra.SAVED_FILE";
    private static final String ACTION_DOWNLOAD = "com.lordenix.intentservice.action.DOWNLOAD";
    private static final int DOWNLOAD_FINISHED = 0;
    private static final int DOWNLOAD_PROGRESS = 1;
    private static final int DOWNLOAD_CANCELED = 2;
    /**
     * Each stream read fills at most 20 × 1024 = 20480 bytes.
     */
    private static final int BUFF_SIZE = 20 * 1024;

    /**
     * The default base directory is the external storage root with a trailing slash, and
     * handleDownload may replace it.
     */
    private static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/";

    /**
     * Setting this true stops the read loop. It is reset to false at the start of each download.
     */
    private boolean canceled ;
    private YXQApplication app = YXQApplication.getInstance();
    private Context mContext = this;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * IntentService handles queued intents one at a time, so a second request waits until the
     * first download returns.
     */
    public static void startDownload(Context context, String downloadUrl,
                                     String saveName) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra(EXTRA_DOWNLOAD_PATH, downloadUrl);
        intent.putExtra(EXTRA_DOWNLOAD_SAVED_FILE, saveName);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or one with any other action, is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_DOWNLOAD.equals(action)) {
                String downloadUrl = intent.getStringExtra(EXTRA_DOWNLOAD_PATH);
                String savedFileName = intent
                        .getStringExtra(EXTRA_DOWNLOAD_SAVED_FILE);
                handleDownload(downloadUrl, savedFileName);
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, which is
     * the main thread, so handleMessage runs there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWNLOAD_FINISHED:
                    app.setDownload(false);
                    break;
                case DOWNLOAD_PROGRESS:
                    int rate = msg.arg1;
                    app.setDownload(true);
                    // At 100 or more, a notification is built that opens MainActivity with the
                    // extra completed=yes. FLAG_UPDATE_CURRENT refreshes the extras of an existing
                    // pending intent with request code 0.
                    if(rate >= 100){
                        L.d("下载完毕!!!!!!!!!!!");
                        Intent intent = new Intent(mContext, MainActivity.class);
                        intent.putExtra("completed","yes");
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext,0,
                                intent,PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
                        mBuilder.setContentTitle(getResources().getString(R.string.download_finished))
                                .setContentText(getResources().getString(R.string.download_file_finished))
                                .setContentIntent(contentIntent)
                                .setContent(null);
                        Notification notification = mBuilder.build();
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                    }
                    break;
                case DOWNLOAD_CANCELED:
                    app.setDownload(false);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * 下载文件，支持断点续传
     */
    private void handleDownload(String downloadUrl, String savedFileName) {
        // The app's external files directory is preferred when available, and it replaces the
        // static rootPath for later calls too.
        if(FileUtil.getExternalFileDir(this) != null){
            rootPath = FileUtil.getExternalFileDir(this) + "/";
        }
        String savedName = rootPath + savedFileName;
        // This is true only when the directory had to be created, meaning no earlier partial file
        // could exist.
        boolean isFileNew = false;
        int lastRate = 0;
        canceled = false;
        RandomAccessFile raf = null;
        HttpURLConnection httpConnection = null;
        try {
            // 建立目录
            File file = new File(rootPath);
            if (!file.exists()) {
                isFileNew = true;
                file.mkdirs();
            }
            long cacheSize = 0;
            // 缓存文件
            File ApkFile = new File(savedName);
            // Opening in "rws" mode creates an empty file if none exists and writes content and
            // metadata synchronously on each write.
            raf = new RandomAccessFile(ApkFile, "rws");
            raf.seek(raf.length());// 设置文件指针，文件末尾
            // This is the count of bytes already on disk, and the request starts there: 5000
            // cached bytes give "bytes=5000-".
            cacheSize = raf.length();
            httpConnection = (HttpURLConnection) new URL(
                    downloadUrl).openConnection();
            httpConnection.setConnectTimeout(3000);
            httpConnection.setRequestProperty("RANGE", "bytes=" + cacheSize
                    + "-");// 设置获取服务器数据的位置
            int responseCode = httpConnection.getResponseCode();
            L.e("responseCode:" + responseCode);
            // A 416 means the requested start lies past the resource's end. It is treated as an
            // already complete file unless the directory was just created.
            if (responseCode == 416) {
                canceled = true;
                if (!isFileNew) {
                    L.e("本地已下载");
                    onDownloadResult(new DownloadResult(
                            DownloadResult.FINISH, downloadUrl,
                            savedName));
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
                } else {
                    onDownloadResult(new DownloadResult(
                            DownloadResult.ERROR_DOWNLOAD, downloadUrl));
                }
            } else if (responseCode == 200 || responseCode == 206) {
                // A 200 carries the whole resource, so any partial data is discarded first.
                if (responseCode == 200) {
                    raf.setLength(0);
                    cacheSize = 0;
                }
                InputStream is = httpConnection.getInputStream();
                // For a 206 this is only the remaining part's length, so the total adds the cached
                // size. It is -1 when the server sends no length.
                int length = httpConnection.getContentLength();
                L.e("cacheSize : " + cacheSize+"  length : "+length);
                byte[] buf = new byte[BUFF_SIZE];
                int size = 0;
                try {
                    // Example: 5000 bytes cached plus 15000 remaining gives allSize 20000.
                    long allSize = cacheSize + length;
                    // size is -1 after the loop only when the stream ended normally, which the
                    // check after the loop relies on.
                    while ((size = is.read(buf)) != -1 && !canceled) {
                        // A failed write is logged, an error is posted and the loop stops.
                        try {
                            raf.write(buf, 0, size);
                            cacheSize = cacheSize + size;
                            // The float ratio is truncated: with 8000 of 20000 bytes written, 0.4
                            // × 100 gives 40.
                            int progress = (int) (((float) cacheSize / (float) allSize) * 100);
                            Message msg = mHandler.obtainMessage();
                            msg.what = DOWNLOAD_PROGRESS;
                            msg.arg1 = progress;
                            // A report goes out only when progress has risen at least one point
                            // since the last one, so each whole percent is posted at most once.
                            if (progress >= lastRate +1) {
                                mHandler.sendMessage(msg);
                                lastRate = progress;
                                DownloadResult downloadResult = new DownloadResult(
                                        DownloadResult.PROGRESS, downloadUrl);
                                downloadResult.mExtra = String
                                        .valueOf(progress);
                                onDownloadResult(downloadResult);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            canceled = true;
                            onDownloadResult(new DownloadResult(
                                    DownloadResult.ERROR_DOWNLOAD, downloadUrl));
                            break;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    canceled = true;
                    onDownloadResult(new DownloadResult(
                            DownloadResult.ERROR_NET, downloadUrl));
                }
                // A break after a write error or an exception from read leaves size other than -1,
                // so no FINISH is posted in those cases.
                if (size == -1) {
                    onDownloadResult(new DownloadResult(
                            DownloadResult.FINISH, downloadUrl, savedName));
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISHED);
                    canceled = true;
                }
                is.close();
                httpConnection.disconnect();
            } else {
                canceled = true;
                onDownloadResult(new DownloadResult(
                        DownloadResult.ERROR_DOWNLOAD, downloadUrl));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // This covers failures opening the file, connecting, reading the response code or
            // truncating the file, all reported as network errors.
            L.e("FileNotFoundException");
            e.printStackTrace();
            onDownloadResult(new DownloadResult(
                    DownloadResult.ERROR_NET, downloadUrl));
        } finally {
            // This runs on every path, including after the explicit disconnect above, and closes
            // the file even when an exception escaped.
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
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
     * The event is posted from the worker thread; which thread subscribers run on depends on their
     * EventBus thread mode.
     */
    private void onDownloadResult(DownloadResult result) {
        EventBus.getDefault().post(result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download flag is cleared whenever the service stops, whichever message was sent
        // last.
        app.setDownload(false);
    }
}
