package com.lordenix.android.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the faces in pictures and gives, for each picture, the area that holds them, so that
 * list thumbnails can be cut around the faces. A picture without faces gives an empty area
 * (width and height 0), which the lists take as "no crop".
 */
public class FaceCropper {

    private static final int MAX_FACES = 8;

    /** Space added around the faces on each side, as a part of the picture's size. */
    private final float marginFactor;
    /** Faces narrower than this many pixels are ignored. */
    private int faceMinSize = 0;
    private boolean debug = false;

    public FaceCropper(float marginFactor) {
        this.marginFactor = marginFactor;
    }

    public void setFaceMinSize(int faceMinSize) {
        this.faceMinSize = faceMinSize;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** The face area of each picture, in the list's order. */
    public List<CropResult> getCroppedImage(List<Bitmap> bitmaps) {
        List<CropResult> results = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            results.add(crop(bitmap));
        }
        return results;
    }

    /** The face area of each picture, under the picture's key. */
    public Map<Integer, CropResult> getCroppedImage(Map<Integer, Bitmap> bitmaps) {
        Map<Integer, CropResult> results = new HashMap<>();
        for (Map.Entry<Integer, Bitmap> entry : bitmaps.entrySet()) {
            results.put(entry.getKey(), crop(entry.getValue()));
        }
        return results;
    }

    private CropResult crop(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The detector takes RGB_565 pictures of even width.
        int width = bitmap.getWidth() & ~1;
        int height = bitmap.getHeight();
        Bitmap source = bitmap;
        if (width != bitmap.getWidth()) {
            source = Bitmap.createBitmap(bitmap, 0, 0, width, height);
        }
        Bitmap detectable = source.getConfig() == Bitmap.Config.RGB_565 ? source : source.copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int found = new FaceDetector(width, height, MAX_FACES).findFaces(detectable, faces);

        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = 0, bottom = 0;
        int used = 0;
        PointF mid = new PointF();
        for (int i = 0; i < found; i++) {
            // A face is taken as a square two eye distances wide around the eyes' midpoint.
            float size = faces[i].eyesDistance() * 2;
            if (size < faceMinSize) {
                continue;
            }
            faces[i].getMidPoint(mid);
            if (debug) {
                L.d("FaceCropper", "face " + i + " at " + mid.x + "," + mid.y + " size " + size
                        + " confidence " + faces[i].confidence());
            }
            left = Math.min(left, mid.x - size / 2);
            top = Math.min(top, mid.y - size / 2);
            right = Math.max(right, mid.x + size / 2);
            bottom = Math.max(bottom, mid.y + size / 2);
            used++;
        }
        if (used == 0) {
            return new CropResult(bitmap, new Point(0, 0), new Point(0, 0));
        }
        float marginX = width * marginFactor;
        float marginY = height * marginFactor;
        Point init = new Point((int) Math.max(0, left - marginX), (int) Math.max(0, top - marginY));
        Point end = new Point((int) Math.min(width, right + marginX), (int) Math.min(height, bottom + marginY));
        return new CropResult(bitmap, init, end);
    }

    /** The area around the faces of one picture: from init (top left) to end (bottom right). */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Point init;
        private final Point end;

        CropResult(Bitmap bitmap, Point init, Point end) {
            this.bitmap = bitmap;
            this.init = init;
            this.end = end;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Point getInit() {
            return init;
        }

        public Point getEnd() {
            return end;
        }

        public int getWidth() {
            return end.x - init.x;
        }

        public int getHeight() {
            return end.y - init.y;
        }
    }
}
