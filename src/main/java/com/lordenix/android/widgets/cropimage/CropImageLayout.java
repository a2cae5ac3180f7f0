/*
 * Builds a cropper from two full-size children. CropZoomImageView draws the photo through mMatrix,
 * and CropSquareImageBorderView, added second so that it draws on top, outlines the window. The
 * window's size and shape live in this outer class: onSizeChanged derives a square window unless
 * mSquareWindow is false, setWindow hands it to the border and refits the photo, and the photo
 * view reads the window fields to limit pinch and drag. clip() reuses the photo view's matrix to
 * render what the window shows into a new bitmap.
 */
package com.lordenix.android.widgets.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lordenix.android.utils.L;

import java.io.InputStream;

/**
 * Avatar cropper: a photo that can be dragged and pinched under a square window, 20dp in from the
 * sides and centred. The photo always covers the window; clip() returns what the window shows.
 */
public class CropImageLayout extends FrameLayout {

    private final CropZoomImageView mZoomImageView;
    private final CropSquareImageBorderView mBorderView;
    /**
     * 20 dp in pixels, the gap on each side of the square window.
     */
    private final int mHorizontalPadding;
    /**
     * False once a subclass has given the window its own size.
     */
    protected boolean mSquareWindow = true;
    protected int mWindowWidth;
    protected int mWindowHeight;
    protected boolean mIfCircle;
    protected int mFillet;

    public CropImageLayout(Context context) {
        this(context, null);
    }

    public CropImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mZoomImageView = new CropZoomImageView(context);
        mBorderView = new CropSquareImageBorderView(context);
        addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSquareWindow) {
            // For 1080 by 1920 px at density 3 the padding is 60, so the window is 960 by 960.
            int side = Math.min(w, h) - 2 * mHorizontalPadding;
            setWindow(side, side, false, 0);
        }
    }

    /**
     * Sets the crop window, centred in the view, and its shape: a circle of the window's width,
     * a rectangle with corners of radius fillet, or a plain rectangle.
     */
    protected void setWindow(int width, int height, boolean ifCircle, int fillet) {
        mWindowWidth = width;
        mWindowHeight = height;
        mIfCircle = ifCircle;
        mFillet = fillet;
        mBorderView.setWidth(width);
        mBorderView.setHeight(height);
        mBorderView.setIfCircle(ifCircle);
        mBorderView.setFillet(fillet);
        mBorderView.invalidate();
        // Refitting resets the matrix, so any pinch or drag done before a window change is lost.
        mZoomImageView.fitToWindow();
    }

    /**
     * Loads the photo at uri, reduced to about twice the screen size.
     */
    public void setImageUri(Uri uri) {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxSide = 2 * Math.max(dm.widthPixels, dm.heightPixels);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // The first pass reads only the size. The sample is a power of two, doubled until the
            // larger side fits, so a 4000 by 3000 photo against a limit of 3840 gets 2 and decodes
            // at 2000 by 1500.
            while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContext().getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            mZoomImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            // On failure the error is logged and the photo shown before stays.
            L.e("crop image load failed: " + uri + " " + e);
        }
    }

    /**
     * What the window shows, window-sized; outside a circle or rounded corners it is transparent.
     */
    public Bitmap clip() {
        Bitmap source = mZoomImageView.mBitmap;
        // Null when no photo is loaded or the window has no size yet.
        if (source == null || mWindowWidth <= 0 || mWindowHeight <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(mWindowWidth, mWindowHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix(mZoomImageView.mMatrix);
        RectF window = mZoomImageView.getWindowRect();
        // The view matrix maps photo pixels to view pixels; shifting by the window's top-left
        // makes that corner (0, 0) of the output, so a window at (60, 480) is moved by (-60,
        // -480).
        matrix.postTranslate(-window.left, -window.top);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        if (mIfCircle) {
            // The circle's diameter is the window width; the window height does not enter it.
            canvas.drawCircle(mWindowWidth / 2f, mWindowHeight / 2f, mWindowWidth / 2f, paint);
        } else if (mFillet > 0) {
            canvas.drawRoundRect(new RectF(0, 0, mWindowWidth, mWindowHeight), mFillet, mFillet, paint);
        } else {
            canvas.drawRect(0, 0, mWindowWidth, mWindowHeight, paint);
        }
        return out;
    }

    /**
     * The photo, moved and scaled by the finger within what keeps the window covered.
     */
    private class CropZoomImageView extends ImageView {

        /**
         * Only uniform scales and translations are ever posted, which lets getScale read MSCALE_X
         * as the zoom; clip() reads this field directly.
         */
        private final Matrix mMatrix = new Matrix();
        private final ScaleGestureDetector mScaleDetector;
        private Bitmap mBitmap;
        private float mLastX;
        private float mLastY;
        /**
         * Finger count of the last event, 0 between gestures; a change re-anchors the drag.
         */
        private int mLastPointerCount;

        CropZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float scale = getScale();
                    float factor = detector.getScaleFactor();
                    // Never smaller than covering the window, never beyond 4 times that.
                    float target = Math.max(getMinScale(), Math.min(scale * factor, getMinScale() * 4));
                    factor = target / scale;
                    // Scaling about the fingers' focus can uncover the window, so checkBounds
                    // follows.
                    mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkBounds();
                    return true;
                }
            });
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            mBitmap = bm;
            fitToWindow();
        }

        RectF getWindowRect() {
            float left = (getWidth() - mWindowWidth) / 2f;
            float top = (getHeight() - mWindowHeight) / 2f;
            return new RectF(left, top, left + mWindowWidth, top + mWindowHeight);
        }

        private float getMinScale() {
            // The larger ratio covers both sides: a 960 by 960 window over a 2000 by 1500 photo
            // gives max(0.48, 0.64) = 0.64. mBitmap must be set.
            return Math.max((float) mWindowWidth / mBitmap.getWidth(), (float) mWindowHeight / mBitmap.getHeight());
        }

        private float getScale() {
            float[] values = new float[9];
            mMatrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        /**
         * The photo scaled just to cover the window, centred on it.
         */
        void fitToWindow() {
            // There is nothing to fit before layout, before a photo, or before a window exists;
            // the view's own onSizeChanged and setImageBitmap call it again.
            if (mBitmap == null || getWidth() == 0 || mWindowWidth <= 0) {
                return;
            }
            float scale = getMinScale();
            mMatrix.reset();
            mMatrix.postScale(scale, scale);
            // Centring in the view also centres on the window, since getWindowRect centres the
            // window in the view.
            mMatrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2f,
                    (getHeight() - mBitmap.getHeight() * scale) / 2f);
            setImageMatrix(mMatrix);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fitToWindow();
        }

        /**
         * Moves the photo without scaling it. With the scale at least getMinScale the photo is as
         * large as the window, so pulling one edge in cannot uncover the opposite one; a photo
         * left edge at 70 with the window at 60 gives dx = -10.
         */
        private void checkBounds() {
            RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            mMatrix.mapRect(rect);
            RectF window = getWindowRect();
            float dx = 0;
            float dy = 0;
            if (rect.left > window.left) {
                dx = window.left - rect.left;
            } else if (rect.right < window.right) {
                dx = window.right - rect.right;
            }
            if (rect.top > window.top) {
                dy = window.top - rect.top;
            } else if (rect.bottom < window.bottom) {
                dy = window.bottom - rect.bottom;
            }
            mMatrix.postTranslate(dx, dy);
            setImageMatrix(mMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (mBitmap == null) {
                // Without a photo the touch is refused, since getMinScale and checkBounds need
                // mBitmap.
                return false;
            }
            mScaleDetector.onTouchEvent(event);
            // The drag follows the centre of all fingers; a change of finger count restarts it.
            float x = 0;
            float y = 0;
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }
            x /= count;
            y /= count;
            // Adding or lifting a finger moves the centre; re-anchoring makes that event's move
            // zero instead of a jump.
            if (count != mLastPointerCount) {
                mLastX = x;
                mLastY = y;
                mLastPointerCount = count;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    checkBounds();
                    mLastX = x;
                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // ACTION_UP still counts the lifted finger, so the count is reset to force a
                    // re-anchor on the next touch.
                    mLastPointerCount = 0;
                    break;
            }
            // Returning true keeps the rest of the gesture coming to this view.
            return true;
        }
    }
}
