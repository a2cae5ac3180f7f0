package com.lordenix.android.widgets.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.lordenix.android.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network in the background and hands them to a callback on the main
 * thread. Loaded images can be kept in memory and, with setCache2File, as files in the cache
 * folder, so a second load of the same address reads them from there.
 */
public class AsyncImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean cache2File;
    private String cachedDir;

    public AsyncImageLoader(Context context) {
        cachedDir = context.getCacheDir().getAbsolutePath();
    }

    public void setCache2File(boolean cache2File) {
        this.cache2File = cache2File;
    }

    public void setCachedDir(String cachedDir) {
        this.cachedDir = cachedDir;
    }

    /**
     * Delivers the image at url to callback: at once when it is in memory, otherwise on the main
     * thread once loaded, with null when it could not be loaded.
     *
     * @param cache2Memory keep the loaded image in memory for later loads
     */
    public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
        Bitmap cached = url == null ? null : MEMORY_CACHE.get(url);
        if (cached != null) {
            callback.onImageLoaded(cached, url);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = url == null ? null : load(url);
                if (bitmap != null && cache2Memory) {
                    MEMORY_CACHE.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImageLoaded(bitmap, url);
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        File file = new File(cachedDir, md5(url));
        if (cache2File && file.exists()) {
            Bitmap bitmap = decode(file.getAbsolutePath(), null);
            if (bitmap != null) {
                return bitmap;
            }
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                L.e("image load failed: " + connection.getResponseCode() + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            byte[] data = out.toByteArray();
            if (cache2File) {
                new File(cachedDir).mkdirs();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(data);
                } finally {
                    fos.close();
                }
            }
            return decode(null, data);
        } catch (Exception e) {
            L.e("image load failed: " + url + " " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(String path, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Photos need no alpha; half the memory of ARGB_8888 matters for long images.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return path != null ? BitmapFactory.decodeFile(path, options)
                : BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap, String imageUrl);
    }
}
