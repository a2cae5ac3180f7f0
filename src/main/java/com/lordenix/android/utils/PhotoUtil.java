package com.lordenix.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lordenix.android.application.YXQApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures made in the app: a view drawn into a bitmap, and bitmaps kept as files of the app.
 */
public class PhotoUtil {

    /** What the view shows now; null while it has no size. */
    public static Bitmap getDrawingBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as a JPEG named fileName in the app's external folder (its cache folder
     * when there is none). Returns the file's path, or null when nothing was saved.
     */
    public static String saveToLocal(Bitmap bitmap, String fileName) {
        if (bitmap == null) {
            return null;
        }
        YXQApplication app = YXQApplication.getInstance();
        String dir = FileUtil.getExternalFileDir(app);
        File file = new File(dir != null ? new File(dir) : app.getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            L.e("PhotoUtil", e.toString());
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    L.e("PhotoUtil", e.toString());
                }
            }
        }
        return file.getAbsolutePath();
    }
}
