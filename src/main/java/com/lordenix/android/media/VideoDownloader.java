/*
 * Streams a remote video into a local cache file on a background thread and reports caching
 * progress to a VideoCacheController on the handler's thread. The constructor checks a static key
 * map so that only one downloader fetches a given video key at a time, then resolves the remote
 * and partial-local paths and starts the thread. prepareVideo either finds the file complete or
 * appends from the cached length, posting CACHE_VIDEO_READY, MSG_DOWNLOADUPDATE-style and finish
 * messages to mHandler. The handler turns these into listener callbacks, polls progress every 500
 * ms, and renames the file once cached bytes equal the total.
 */
package com.lordenix.android.media;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lordenix.android.application.WeakHandler;
import com.lordenix.android.media.scalablevideoview.ScalableVideoView;
import com.lordenix.android.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * a video cache manager; processing all caching logic, including: playing, caching, setting up, attching/deattaching
 * 1, add loading key to static map, track if this key video being downloaded
 * 2, init local url for cache to store, and remote url of this video
 * 3, prepare video, if cached local file is complete, notify it is ready
 * 4, for incomplete locale file, resume if supported
 * 5, start downloading in BUFF_SIZE chunk, notify main thread if cached file size> READY_BUFF
 * 6, resume downloading if mediaplayer initiates this downloader again
 * 7, stop downloading if mediaplayer release this downloader
 * 8, rename the cached file once its download finishes
 */
public class VideoDownloader implements ScalableVideoView.VideoViewStateListener{

    public static final int MSG_DOWNLOADUPDATE = 101;
    public static final int MSG_DOWNLOADFINISH = 102;
    public static final int MSG_DOWNLOADCANCEL = 103;
    private static final int VIDEO_STATE_UPDATE  = 0;
    private static final int CACHE_VIDEO_READY = 1;
    String localUrl;
    String remoteUrl;
    boolean isResumeBrokenPoint = true;
    /**
     * Bytes that must be cached before playback is signalled ready. It is raised per download for
     * large files, so it is per-instance and not static.
     */
    private int READY_BUFF = 3072000; // 3M
    /**
     * Number of BUFF_SIZE chunks between repeated ready messages: 3072000 / 20480 = 150 chunks.
     */
    private int BUFF_COUNT = READY_BUFF / 20480;
    private static final int BUFF_SIZE = 20480; // 20K
    /**
     * Volatile because finishVideoDownloader sets it from the caller's thread while the download
     * thread reads it in the read loop.
     */
    private volatile boolean cancelDownload = false;
    private boolean isReady = false;
    private volatile long videoTotalSize = 0;

    /**
     * Bytes written to the cache file so far. It is written by the download thread and read by the
     * handler to compute the percentage.
     */
    private volatile long videoCacheSize = 0;

    /**
     * Ensures the 500 ms progress polling is started once, however many ready messages arrive.
     */
    boolean bufferObserverStart = false;

    // keys of videos currently being downloaded
    static HashMap<String, Boolean> loadingkeyMap = new HashMap<>();

    /**
     * Every message is handled here, so the listener callbacks and the rename in
     * MSG_DOWNLOADFINISH run on the handler's thread, not the download thread.
     */
    private final WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_STATE_UPDATE:
                    // The zero total is replaced by 1 to avoid division by zero. Example:
                    // 1,536,000 cached of 3,072,000 gives 100*1536000/3072000 = 50.
                    int cachePercent = (int) (100*videoCacheSize / (videoTotalSize ==0?1: videoTotalSize));
                    // send cache update callback, change progress bar
                    if (cacheListener != null) {
                        cacheListener.onCacheUpdate((int) cachePercent);
                    }

                    // Polling reschedules itself every 500 ms until the percentage passes 99.
                    // finishVideoDownloader stops it early by clearing all messages.
                    if (cachePercent > 99) {
                        // cache finish, no need to send message again
                        L.d("video", " cache percent:"+cachePercent+" no more video update message");
                    } else {
                        mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 500);
                    }
                    break;
                case MSG_DOWNLOADUPDATE:
                    // Only a larger value is stored, so the cached size never moves backwards.
                    if ((Long)msg.obj > videoCacheSize)
                        videoCacheSize = (Long)msg.obj;
                    break;
                case MSG_DOWNLOADFINISH:
                    L.d("video", " download finish. total size:"+videoTotalSize);
                    videoCacheSize = videoTotalSize;
                    reNameCacheFile();
                    break;

                case CACHE_VIDEO_READY:
                    L.d("video", " cache video ready. video cache size:"+videoCacheSize);
                    if (cacheListener != null) {
                        cacheListener.onCacheReady();
                    }

                    if (!bufferObserverStart) {
                        bufferObserverStart = true;
                        mHandler.sendEmptyMessageDelayed(VIDEO_STATE_UPDATE, 1000);
                    }
                    break;
                case MSG_DOWNLOADCANCEL:
                    L.d("video", " cancel download. cached size:"+videoCacheSize);
                    break;
            }

            return false;
        }
    });


    public interface VideoCacheController {
        void onCacheUpdate(int percent);
        void onCacheReady();
        void onCacheLoading();
    }

    VideoCacheController cacheListener;
    private String videoKey;

    /**
     * If another instance already holds the key, this instance starts nothing and only keeps the
     * listener. The key is released when the holder's prepareVideo ends or fails.
     */
    public VideoDownloader(VideoCacheController cacheListener, String videokey) {
        this.cacheListener = cacheListener;
        this.videoKey = videokey;

        if (isKeyLoading(videokey)) {
            L.d("video", " key "+videokey+" is loading. do not download again");
        } else {
            addLoadingKey(videokey);
            init();
            prepareDownloading();
        }
    }

    private boolean isKeyLoading(String key) {
        synchronized (loadingkeyMap) {
            return loadingkeyMap.containsKey(key);
        }
    }

    private void addLoadingKey(String key) {
        synchronized (loadingkeyMap) {
            loadingkeyMap.put(key, true);
        }
        L.d("video", " --- add loading key:"+key);
    }

    private void removeLoadingKey(String key) {
        synchronized (loadingkeyMap) {
            loadingkeyMap.remove(key);
        }
        L.d("video", " --- remove loading key:"+key);
    }

    private void init() {
        remoteUrl = MediaUtils.getRemoteUrl(videoKey);
        localUrl = MediaUtils.getUnCompleteLocalUrl(videoKey);
        L.d("video", "media play. remote url:"+remoteUrl +" key:"+videoKey );
    }

    /**
     * release related resources
     */
    public void finishVideoDownloader() {
        L.d("video", " finish video downloader");
        reNameCacheFile();
        this.cancelDownload = true;
        mHandler.removeCallbacksAndMessages(null);
        if (cacheListener != null)
            cacheListener = null;
    }

    public boolean isDownloadCanceled() {
        return this.cancelDownload;
    }

    public void setCacheListener(VideoCacheController listener) {
        this.cacheListener = listener;
    }

    /**
     * Renames only when a known positive total has been fully cached. A partial file keeps its
     * incomplete path so that a later prepareVideo can append to it.
     */
    private void reNameCacheFile() {
        if (videoTotalSize > 0 && videoCacheSize == videoTotalSize) {
            L.d("videofinish video download; add cache to local storage. "+remoteUrl + " --> "+localUrl);
            MediaUtils.renameFile(localUrl);
        }
    }

    @Override
    public void onDetached() {
        L.d("video", " on video view  detached from window.");
        finishVideoDownloader();
    }

    @Override
    public void onAttached() {
        L.d("video", " on video view  attached from window.");
    }

    /**
     * Synchronized, so a second call on the same instance, for example from resumeDownloading,
     * waits until the first download has finished.
     */
    private synchronized void prepareVideo() throws IOException
    {
        URL url = new URL(remoteUrl);
        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
        httpConnection.setConnectTimeout(5000);
        // The first request asks for the whole file only to learn its total length from
        // Content-Length.
        httpConnection.setRequestProperty("RANGE", "bytes=" + 0 + "-");
        InputStream is = httpConnection.getInputStream();
        videoTotalSize  = httpConnection.getContentLength();
        // getContentLength returns -1 when the length is unknown. Without it, completeness cannot
        // be judged, so the download is abandoned and the key freed.
        if (videoTotalSize == -1) {
            is.close();
            httpConnection.disconnect();
            removeLoadingKey(videoKey);
            return;
        }

        L.d("video", "connect to remote url:"+url+ " total size:"+videoTotalSize);
        File cacheFile = new File(localUrl);
        if( !cacheFile.exists()) {
            cacheFile.getParentFile().mkdirs();
            cacheFile.createNewFile();
        }
        RandomAccessFile raf = new RandomAccessFile(cacheFile, "rws");
        try {

        // resume broken point download
        if (raf.length() != videoTotalSize) {
            if (isResumeBrokenPoint) {

                // Writing continues at the end of the existing partial file, and its length counts
                // as already cached.
                raf.seek(raf.length());
                videoCacheSize = raf.length();

                if(videoCacheSize != 0){
                    is.close();
                    httpConnection = (HttpURLConnection) url.openConnection();
                    httpConnection.setConnectTimeout(5000);
                    // Reopens the connection asking only for the missing bytes, from the cached
                    // length to the total.
                    httpConnection.setRequestProperty("Range", "bytes=" + videoCacheSize + "-" + videoTotalSize);
                    is = httpConnection.getInputStream();
                    Log.d("video", " local file length:"+videoCacheSize+" reconnect to remote url:"+url);
                }
            } else {
                // Without resuming, the file is pre-sized and overwritten from the start.
                raf.setLength(videoTotalSize);
                raf.seek(0);
                videoCacheSize = 0;
            }

            int size;
            int buffercnt = 0;
            byte buf[] = new byte[BUFF_SIZE];

            // for large videos, raise READY_BUFF to a tenth of the total size
            if (videoTotalSize / 10 > READY_BUFF) {
                READY_BUFF = (int)videoTotalSize / 10;
                BUFF_COUNT = READY_BUFF / BUFF_SIZE;
            }

            // The cancel flag is checked after each read, so cancelling stops within one 20 KB
            // chunk.
            while (((size = is.read(buf)) != -1) && !cancelDownload) {
                try {
                    raf.write(buf, 0, size);
                    // The count grows only for chunks that were written; a failed write is printed
                    // and ends the download.
                    videoCacheSize += size;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }

                // buffercnt is incremented only once the threshold is passed, because of
                // short-circuit evaluation. So the first chunk past READY_BUFF sends a ready
                // message, then every BUFF_COUNT chunks after that.
                if ((videoCacheSize > READY_BUFF) && ((buffercnt++) % BUFF_COUNT == 0)) {
                    mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
                }
            }

            is.close();
            raf.close();
            httpConnection.disconnect();
            // Covers files smaller than READY_BUFF that never triggered the in-loop ready message,
            // unless the download was cancelled.
            if (!isReady && !cancelDownload) {
                mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
            }
            // A cancelled download leaves videoCacheSize below the total, so no finish message and
            // no rename follow.
            if (videoCacheSize == videoTotalSize)
                mHandler.sendEmptyMessage(MSG_DOWNLOADFINISH);
            removeLoadingKey(videoKey);
            L.d("video", "download end");

        } else {
            is.close();
            raf.close();
            httpConnection.disconnect();
            videoCacheSize = videoTotalSize;
            isReady = true;
            mHandler.sendEmptyMessage(CACHE_VIDEO_READY);
            mHandler.sendEmptyMessage(MSG_DOWNLOADFINISH);
            removeLoadingKey(videoKey);
        }
        } finally {
            raf.close();
            is.close();
            httpConnection.disconnect();
        }
    }


    /**
     * Clears the cancel flag set by finishVideoDownloader and starts a new thread. prepareVideo
     * then appends from the existing partial file.
     */
    public void resumeDownloading() {
        cancelDownload = false;
        prepareDownloading();
    }

    public void prepareDownloading() {

        // Network and file I/O run off the calling thread; results reach the listener only through
        // mHandler messages. After an IOException the key is free to be downloaded again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepareVideo();
                } catch (IOException e) {
                    e.printStackTrace();
                    removeLoadingKey(videoKey);
                }

            }
        }).start();
    }
}
