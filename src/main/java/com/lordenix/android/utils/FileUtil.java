package com.lordenix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files: the app's external folder, saving pictures where the gallery shows them, folder sizes
 * and deletion, and the md5 names of cached files.
 */
public class FileUtil {

    /** Where pictures saved from the viewer go. */
    public static final String SAVE_REAL_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/lordenix/";

    /** The app's external files folder, or null when external storage is not available. */
    public static String getExternalFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    /** True when there is no file at path, or it is empty. */
    public static boolean isNullForFile(String path) {
        File file = new File(path);
        return !file.exists() || file.length() == 0;
    }

    /** Lower-case hex MD5 of the text. */
    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Saves the picture as a JPEG in the "lordenix" folder under dir. Returns the file, or null
     * when it could not be written.
     */
    public static File saveToPictures(Bitmap bitmap, File dir, String fileName) {
        File folder = new File(dir, "lordenix");
        if (!folder.exists() && !folder.mkdirs()) {
            L.e("FileUtil", "cannot create " + folder);
            return null;
        }
        File file = new File(folder, fileName);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                L.e("FileUtil", "cannot write " + file);
                file.delete();
                return null;
            }
        } catch (IOException e) {
            L.e("FileUtil", e.toString());
            return null;
        } finally {
            close(out);
        }
        return file;
    }

    /**
     * Downloads url into dir/fileName on the calling thread, tells the gallery, and sends message
     * 0 to handler once the file is complete.
     */
    public static void saveFile(String url, String dir, String fileName, Context context, Handler handler) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        File file = new File(folder, fileName);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            close(in);
            close(out);
            connection.disconnect();
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        handler.sendEmptyMessage(0);
    }

    /** Deletes the file, or the folder with everything in it. */
    public static void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** The bytes of all files in the folder and its subfolders; 0 when it does not exist. */
    public static long getTotalSizeOfFilesInDir(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        return total;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                L.e("FileUtil", e.toString());
            }
        }
    }
}
