/*
 * Holds one image either as the bitmap itself or as strips, plus a scale and a top-left offset
 * that map image pixels to view pixels; onDraw applies the offset, then the scale, and draws the
 * bitmap or stacks the strips. Drags, flings, pinches and double taps only change mScale, mTransX
 * and mTransY, and each change ends in clampTranslation and a redraw. setImage, size changes and
 * the first draw with a width reset the image to fit whole and centred.
 */
package com.lordenix.android.widgets.ImageView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Viewer for very long images. The image is kept as horizontal strips no taller than a GPU
 * texture allows, so it draws whole at any length. It can be dragged, flung, pinched and
 * double-tapped between the whole-image scale and the scale set by setDoubleTapScaleType.
 */
public class XImageView extends View {

    /**
     * The scale a double tap zooms to.
     */
    public enum TYPE_FIT {
        /**
         * The image covers the whole view: a long image fills the view's width.
         */
        FIT_VIEW
    }

    /**
     * Strip height in image pixels: an 8000 px tall image becomes strips starting at 0, 2048, 4096
     * and 6144, the last 1856 px tall.
     */
    private static final int STRIP_HEIGHT = 2048;
    /**
     * Zoom limit relative to the double-tap scale: a 1080x1920 view showing a 1080x8000 image has
     * that scale at 1, so pinching stops at 4.
     */
    private static final float MAX_SCALE_FACTOR = 4f;

    /**
     * Filled only when setImage gets cache true; mSource is set otherwise, and setImage clears
     * both first.
     */
    private final List<Bitmap> mStrips = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private final OverScroller mScroller;
    private Bitmap mSource;
    private int mImageWidth;
    private int mImageHeight;
    private float mScale = 1f;
    /**
     * Position of the image's top-left corner in the view.
     */
    private float mTransX;
    private float mTransY;
    /**
     * Set by the first draw with a width, so the fit is computed once the view has a size even
     * when setImage ran before layout.
     */
    private boolean mLaidOut;
    /**
     * Null: a double tap does not zoom.
     */
    private TYPE_FIT mDoubleTapScaleType;
    private OnActionListener mActionListener;
    /**
     * Kept so that a new animation cancels the running one rather than both driving the scale.
     */
    private ValueAnimator mScaleAnimator;

    public XImageView(Context context) {
        this(context, null);
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public void setDoubleTapScaleType(TYPE_FIT type) {
        mDoubleTapScaleType = type;
    }

    public void setActionListener(OnActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Shows bitmap, scaled to fit whole into the view.
     *
     * @param cache true to draw from strip copies of the bitmap, which any length of image allows;
     *              false to draw the bitmap itself, for images no taller than a strip
     */
    public void setImage(Bitmap bitmap, boolean cache) {
        if (mActionListener != null) {
            mActionListener.onSetImageStart(this);
        }
        mStrips.clear();
        mSource = null;
        // A null or recycled bitmap leaves both stores empty, so hasImage is false, nothing draws
        // and the listener is told of failure.
        boolean success = bitmap != null && !bitmap.isRecycled();
        if (success) {
            mImageWidth = bitmap.getWidth();
            mImageHeight = bitmap.getHeight();
            if (cache) {
                for (int top = 0; top < mImageHeight; top += STRIP_HEIGHT) {
                    int height = Math.min(STRIP_HEIGHT, mImageHeight - top);
                    // Each strip covers rows top to top + height across the full width.
                    mStrips.add(Bitmap.createBitmap(bitmap, 0, top, mImageWidth, height));
                }
            } else {
                mSource = bitmap;
            }
            // Before layout the view is 0 wide, so this returns early and the first onDraw or
            // onSizeChanged does the fit.
            resetToFit();
        }
        if (mActionListener != null) {
            mActionListener.onSetImageFinished(this, success, getViewport());
        }
        invalidate();
    }

    /**
     * Zooms to the double-tap scale, keeping the image point under view point (x, y) in place.
     */
    public void scaleToMaxFitView(int x, int y, boolean smooth, int duration) {
        if (!hasImage()) {
            return;
        }
        float target = getMaxFitScale();
        if (smooth) {
            animateScale(target, x, y, duration);
        } else {
            scaleTo(target, x, y);
        }
    }

    private boolean hasImage() {
        return (mSource != null || !mStrips.isEmpty()) && getWidth() > 0 && getHeight() > 0;
    }

    private float getMinScale() {
        // Scale at which the whole image fits: the smaller view-to-image ratio. A 1080x1920 view
        // and a 1080x8000 image give min(1, 0.24) = 0.24.
        return Math.min((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
    }

    private float getMaxFitScale() {
        // Scale at which the image covers the view: the larger ratio, 1 in the same example, so
        // the long image fills the width.
        return Math.max((float) getWidth() / mImageWidth, (float) getHeight() / mImageHeight);
    }

    private void resetToFit() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mScale = getMinScale();
        // Centres the fitted image: at 0.24 the image is 1920 high and about 259 wide, so mTransX
        // is (1080 − 259) / 2 ≈ 410 and mTransY is 0.
        mTransX = (getWidth() - mImageWidth * mScale) / 2f;
        mTransY = (getHeight() - mImageHeight * mScale) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mImageWidth > 0) {
            resetToFit();
        }
    }

    private void scaleTo(float scale, float focusX, float focusY) {
        float min = getMinScale();
        // Pinch and animation are both held between the whole-image scale and four times the
        // double-tap scale.
        scale = Math.max(min, Math.min(scale, getMaxFitScale() * MAX_SCALE_FACTOR));
        // The image point under the focus stays under it.
        mTransX = focusX - (focusX - mTransX) * scale / mScale;
        mTransY = focusY - (focusY - mTransY) * scale / mScale;
        mScale = scale;
        clampTranslation();
        invalidate();
    }

    private void animateScale(float target, final float focusX, final float focusY, int duration) {
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        mScaleAnimator = ValueAnimator.ofFloat(mScale, target);
        mScaleAnimator.setDuration(duration);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scaleTo((Float) animation.getAnimatedValue(), focusX, focusY);
            }
        });
        mScaleAnimator.start();
    }

    /**
     * An image smaller than the view along an axis is centred on it; a larger one may not leave
     * a gap at either edge.
     */
    private void clampTranslation() {
        float width = mImageWidth * mScale;
        float height = mImageHeight * mScale;
        // Example: a 1080x8000 image at scale 1 in a 1080x1920 view gets mTransX 0, centred, and
        // mTransY kept between −6080 and 0.
        mTransX = width <= getWidth() ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(mTransX, 0));
        mTransY = height <= getHeight() ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(mTransY, 0));
    }

    private Rect getViewport() {
        if (mScale <= 0 || mImageWidth == 0) {
            return new Rect();
        }
        // Maps the view's corners back to image pixels by undoing offset and scale; intersect then
        // drops whatever lies outside the image, such as the margins around a centred image.
        Rect viewport = new Rect((int) (-mTransX / mScale), (int) (-mTransY / mScale),
                (int) ((getWidth() - mTransX) / mScale), (int) ((getHeight() - mTransY) / mScale));
        viewport.intersect(0, 0, mImageWidth, mImageHeight);
        return viewport;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!hasImage() || mImageWidth * mScale <= getWidth()) {
            return false;
        }
        // A negative direction asks about content hidden past the left edge, which exists while
        // mTransX is below 0; a positive one about content past the right edge.
        return direction < 0 ? mTransX < 0 : mTransX > getWidth() - mImageWidth * mScale;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!hasImage() || mImageHeight * mScale <= getHeight()) {
            return false;
        }
        return direction < 0 ? mTransY < 0 : mTransY > getHeight() - mImageHeight * mScale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mLaidOut && getWidth() > 0) {
            mLaidOut = true;
            resetToFit();
        }
        if (!hasImage()) {
            return;
        }
        canvas.save();
        canvas.translate(mTransX, mTransY);
        // Translate comes before scale, so the offsets are in view pixels while strips are drawn
        // in image pixels.
        canvas.scale(mScale, mScale);
        if (mSource != null) {
            canvas.drawBitmap(mSource, 0, 0, mPaint);
        } else {
            int top = 0;
            // Each strip is placed below the previous one by its own height, so the shorter last
            // strip ends at the image's bottom.
            for (Bitmap strip : mStrips) {
                canvas.drawBitmap(strip, 0, top, mPaint);
                top += strip.getHeight();
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImage()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mTransX = mScroller.getCurrX();
            mTransY = mScroller.getCurrY();
            clampTranslation();
            postInvalidateOnAnimation();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While a pinch runs, finger movement belongs to the scale detector and does not also
            // pan.
            if (mScaleDetector.isInProgress()) {
                return false;
            }
            // distanceX and distanceY are the previous position minus the new one, so subtracting
            // moves the image with the finger.
            mTransX -= distanceX;
            mTransY -= distanceY;
            clampTranslation();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Each minimum is the far-edge offset or the current one if lower, each maximum 0 or
            // the current one if higher, so the start always lies inside the bounds.
            int minX = (int) Math.min(getWidth() - mImageWidth * mScale, mTransX);
            int minY = (int) Math.min(getHeight() - mImageHeight * mScale, mTransY);
            mScroller.fling((int) mTransX, (int) mTransY, (int) velocityX, (int) velocityY,
                    minX, (int) Math.max(0, mTransX), minY, (int) Math.max(0, mTransY));
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mActionListener != null) {
                boolean inImage = e.getX() >= mTransX && e.getX() <= mTransX + mImageWidth * mScale
                        && e.getY() >= mTransY && e.getY() <= mTransY + mImageHeight * mScale;
                mActionListener.onSingleTapped(XImageView.this, e, inImage);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A listener returning true takes over the double tap and no zoom happens.
            if (mActionListener != null && mActionListener.onDoubleTapped(XImageView.this, e)) {
                return true;
            }
            if (mDoubleTapScaleType == null) {
                return false;
            }
            float fit = getMaxFitScale();
            // From the double-tap scale (or beyond) back to the whole image, else to it.
            float target = mScale >= fit - 0.01f ? getMinScale() : fit;
            animateScale(target, e.getX(), e.getY(), 200);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mActionListener != null) {
                mActionListener.onLongPressed(XImageView.this, e);
            }
        }
    }

    public interface OnActionListener {
        void onSingleTapped(XImageView view, MotionEvent e, boolean inImageArea);

        boolean onDoubleTapped(XImageView view, MotionEvent e);

        void onLongPressed(XImageView view, MotionEvent e);

        void onSetImageStart(XImageView view);

        void onSetImageFinished(XImageView view, boolean success, Rect viewport);
    }
}
