package com.lordenix.android.widgets.smoothemotionkeyboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.lordenix.android.application.YXQApplication;
import com.lordenix.android.models.PublishPhotoItem;
import com.lordenix.android.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Selection state shared by the publish, comment and chat pickers, and the image preparation for
 * upload. One list holds every picked item: isSelected marks a pick for a post or comment,
 * isChatSelected a pick for a chat, and an item stays in the list while either flag is set.
 */
public class Bimp {

    /**
     * Longest side of a compressed upload image, in pixels.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Size a compressed upload image is brought under, lowering the JPEG quality step by step.
     */
    private static final int MAX_BYTES = 300 * 1024;
    private static final int MIN_QUALITY = 30;

    public static List<PublishPhotoItem> selectedPhotoList = new ArrayList<>();
    /**
     * Whether the kept selection holds a video (the video picker) rather than photos.
     */
    public static boolean isVideo = false;
    /**
     * Caption typed in the publish dialog, kept for the next time it opens.
     */
    public static String saveCaption = "";
    /**
     * Photo just taken with the camera, waiting to be added to the selection.
     */
    public static String cameraFilePath = "";
    /**
     * Result of the last crop, and the file it is saved in.
     */
    public static Bitmap cropBitmap;
    public static String cropBitmapPath;

    public static int getSelectedPhotoListSize() {
        int count = 0;
        for (PublishPhotoItem item : selectedPhotoList) {
            if (item.isSelected) {
                count++;
            }
        }
        return count;
    }

    public static int getChatSelectedPhotoListSize() {
        int count = 0;
        for (PublishPhotoItem item : selectedPhotoList) {
            if (item.isChatSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Drops every item whose image path (or thumbnail path, when it has no image path) is the
     * given one.
     */
    public static void removeSelectedPhotoList(String path) {
        if (path == null) {
            return;
        }
        Iterator<PublishPhotoItem> it = selectedPhotoList.iterator();
        while (it.hasNext()) {
            PublishPhotoItem item = it.next();
            String itemPath = item.getImagePath() != null ? item.getImagePath() : item.getThumbnailPath();
            if (path.equals(itemPath)) {
                it.remove();
            }
        }
    }

    /**
     * Empties the selection. The items are unmarked too, because picker grids may still show
     * them.
     */
    public static void clearSelectedPhotoList() {
        for (PublishPhotoItem item : selectedPhotoList) {
            item.setIsSelected(false);
            item.setIsChatSelected(false);
        }
        selectedPhotoList.clear();
    }

    /**
     * Ends a chat pick: chat marks are cleared, and items not also picked for a post leave the
     * selection.
     */
    public static void clearChatSelectedPhotoList() {
        Iterator<PublishPhotoItem> it = selectedPhotoList.iterator();
        while (it.hasNext()) {
            PublishPhotoItem item = it.next();
            item.setIsChatSelected(false);
            if (!item.isSelected) {
                it.remove();
            }
        }
    }

    /**
     * Writes a JPEG copy of the image for upload, at most MAX_SIDE pixels on its longer side,
     * turned upright from its EXIF orientation and brought under MAX_BYTES, and returns the
     * copy's path. An image that cannot be decoded is copied unchanged.
     */
    public static String getimage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return getimageWithoutCompress(srcPath);
        }
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int degrees = readRotation(srcPath);
        if (scale < 1f || degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postRotate(degrees);
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();
        File target = newUploadFile(".jpg");
        try {
            OutputStream os = new FileOutputStream(target);
            try {
                out.writeTo(os);
            } finally {
                os.close();
            }
        } catch (IOException e) {
            L.e("Bimp", "compress failed: " + e.getMessage());
            return getimageWithoutCompress(srcPath);
        }
        return target.getAbsolutePath();
    }

    /**
     * Copies the file as it is, for images that must keep their bytes (GIFs), and returns the
     * copy's path. Uploads delete the file they sent, so the picked original is never handed out;
     * only when the copy fails is the original path returned.
     */
    public static String getimageWithoutCompress(String srcPath) {
        int dot = srcPath.lastIndexOf('.');
        String ext = dot > srcPath.lastIndexOf(File.separatorChar) ? srcPath.substring(dot) : "";
        File target = newUploadFile(ext);
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream os = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            L.e("Bimp", "copy failed: " + e.getMessage());
            return srcPath;
        }
        return target.getAbsolutePath();
    }

    private static int readRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * A new file in the app's external cache folder (the internal one when there is no external
     * storage).
     */
    private static File newUploadFile(String ext) {
        YXQApplication app = YXQApplication.getInstance();
        File dir = app.getExternalCacheDir();
        if (dir == null) {
            dir = app.getCacheDir();
        }
        File folder = new File(dir, "upload");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, UUID.randomUUID().toString() + ext);
    }
}
