/*
 * Keeps one Matrix that onDraw applies on top of Fresco's fitted image; each gesture edits that
 * matrix and then calls checkBounds, which recomputes where the image lies and shifts it back into
 * the view. Pinch goes through onScale and onScaleEnd, drags through onDrag, flings through an
 * OverScroller that computeScroll advances each frame, and double taps through animateScaleTo.
 * getDisplayRect rebuilds the fitted rectangle from the size given to update and maps it through
 * the matrix, so taps, bounds and flings all read the same geometry. Until update gets a positive
 * size, the whole padded area is treated as the image.
 */
package com.lordenix.android.widgets.PhotoDraweeView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that can be zoomed: pinch, double tap (1x, 1.75x, 3x), drag and fling.
 * The image is shown fitted and centred; update() tells the view the loaded image's size, so a
 * tap can be told apart as on the photo or beside it.
 */
public class PhotoDraweeView extends SimpleDraweeView implements OnScaleDragGestureListener {

    /**
     * Zoom levels relative to the fitted image: double tap cycles through them, a pinch ranges
     * from about half of MIN_SCALE to about MAX_SCALE, and a pinch ending below MIN_SCALE springs
     * back.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    /**
     * Zoom and pan on top of the fitted image; identity means 1x and centred.
     */
    private final Matrix mMatrix = new Matrix();
    private final RectF mDisplayRect = new RectF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private OverScroller mScroller;
    /**
     * Scroller position last applied to the matrix; computeScroll translates by the difference to
     * the next position.
     */
    private int mFlingX;
    private int mFlingY;
    /**
     * -1 until update is called; getDisplayRect then uses the padded view area.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    /**
     * Kept so that a new double tap or spring-back can cancel a zoom still running.
     */
    private ValueAnimator mScaleAnimator;

    public PhotoDraweeView(Context context) {
        super(context);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // getDisplayRect computes the same fit-centre rectangle by hand, so the two must agree for
        // taps and bounds to line up.
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mScroller = new OverScroller(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                PhotoDraweeView.this.onScaleEnd();
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // A drag is ignored while a pinch runs, so the two do not both move the image.
                // GestureDetector gives distances as old minus new, hence the sign flip.
                if (!mScaleDetector.isInProgress()) {
                    onDrag(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoDraweeView.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                // Photo taps report the position as a fraction of the shown image, 0 to 1 on each
                // axis: a tap 150 px right of rect.left on a 600 px wide image gives 0.25. A tap
                // beside the image, or any tap with no photo listener, goes to the view listener
                // in raw pixels.
                if (mPhotoTapListener != null && rect.contains(e.getX(), e.getY())) {
                    mPhotoTapListener.onPhotoTap(PhotoDraweeView.this,
                            (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                } else if (mViewTapListener != null) {
                    mViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 1.75 goes to 1.75, from 1.75 up to below 3 goes to 3, and 3 or more goes
                // back to 1: so 1, 1.75, 3, 1.
                float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                animateScaleTo(target, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * The loaded image is imageWidth x imageHeight; the zoom starts again at 1x.
     */
    public void update(int imageWidth, int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        // Any zoom or pan is dropped, since it was measured against the previous image's
        // rectangle.
        mMatrix.reset();
        invalidate();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /**
     * Reading MSCALE_X as the zoom holds because only uniform scales and translations are posted
     * to the matrix.
     */
    public float getScale() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the image shows in the view, zoom included.
     */
    private RectF getDisplayRect() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mImageWidth > 0 && mImageHeight > 0 && width > 0 && height > 0) {
            // Example: a 1000x500 area and a 2000x2000 image give fit = min(0.5, 0.25) = 0.25, a
            // 500x500 rectangle 250 px from the left; the matrix then moves it to its zoomed
            // place.
            float fit = Math.min(width / mImageWidth, height / mImageHeight);
            float w = mImageWidth * fit;
            float h = mImageHeight * fit;
            float left = getPaddingLeft() + (width - w) / 2;
            float top = getPaddingTop() + (height - h) / 2;
            mDisplayRect.set(left, top, left + w, top + h);
        } else {
            mDisplayRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        }
        mMatrix.mapRect(mDisplayRect);
        // The same RectF is reused and returned, so callers must read it before the next call
        // overwrites it.
        return mDisplayRect;
    }

    /**
     * Moves the zoomed image back so it leaves no gap at an edge, or centres it along an axis
     * where it is smaller than the view.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float dx = 0;
        float dy = 0;
        // On each axis: if the image fits, centre it; otherwise pull back whichever edge has come
        // inside the view. Example: view 1080 wide, image 1500 wide with left at 100 gives dx =
        // -100.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
        invalidate();
    }

    private void animateScaleTo(float target, final float focusX, final float focusY) {
        if (mScaleAnimator != null) {
            mScaleAnimator.cancel();
        }
        // The animator interpolates the absolute zoom; each frame turns it into a factor against
        // the current scale, so the matrix lands exactly on the animated value, e.g. value 1.3 at
        // current 1.1 posts about 1.18.
        mScaleAnimator = ValueAnimator.ofFloat(getScale(), target);
        mScaleAnimator.setDuration(200);
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (Float) animation.getAnimatedValue();
                float factor = scale / getScale();
                mMatrix.postScale(factor, factor, focusX, focusY);
                checkBounds();
            }
        });
        mScaleAnimator.start();
    }

    @Override
    public void onDrag(float dx, float dy) {
        mMatrix.postTranslate(dx, dy);
        checkBounds();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        RectF rect = getDisplayRect();
        // The scroller works in positive offsets, how far the image's left and top lie beyond the
        // view's edge. Velocities are negated because a finger moving right lowers that offset.
        mFlingX = Math.round(-rect.left);
        mFlingY = Math.round(-rect.top);
        // When the image is no larger than the view, the range is 0 to 0 and that axis cannot
        // fling.
        int maxX = Math.max(0, Math.round(rect.width() - getWidth()));
        int maxY = Math.max(0, Math.round(rect.height() - getHeight()));
        mScroller.fling(mFlingX, mFlingY, -Math.round(velocityX), -Math.round(velocityY), 0, maxX, 0, maxY);
        postInvalidateOnAnimation();
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // A step is taken only while inside the range or heading back into it: at 3x or more only
        // shrinking passes, at 0.5x or less only growing.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            mMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
        }
    }

    @Override
    public void onScaleEnd() {
        // Springs back to 1x about the image's own centre.
        if (getScale() < MIN_SCALE) {
            RectF rect = getDisplayRect();
            animateScaleTo(MIN_SCALE, rect.centerX(), rect.centerY());
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            // The offset grows as the image moves left, so the matrix moves by old minus new.
            mMatrix.postTranslate(mFlingX - x, mFlingY - y);
            mFlingX = x;
            mFlingY = y;
            checkBounds();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect.width() <= getWidth()) {
            return false;
        }
        // Tells a parent, such as a pager, whether a drag that way can still pan the image; when
        // this is false the parent may take the swipe.
        return direction < 0 ? rect.left < 0 : rect.right > getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A new touch stops any fling, so the finger takes hold of the image.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
        }
        // The scale detector sees each event first, so isInProgress is current when the gesture
        // detector reports a scroll.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The view's own handling reports long presses to an OnLongClickListener.
        super.onTouchEvent(event);
        // The event is always consumed, so the rest of the gesture keeps coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The matrix is applied before Fresco draws, and the canvas restored afterwards so nothing
        // else is drawn zoomed.
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
