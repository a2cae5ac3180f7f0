/*
 * Draws adapter items in a vertical column around a middle band, with fades at the top and bottom.
 * Drags move the items directly through doScroll, while flings and the final settling go through a
 * Scroller whose positions computeScroll turns into doScroll steps. doScroll keeps mOffset under
 * half an item by moving mCurrentItem as whole rows pass the middle, and setCurrent tells the
 * listeners each time. When motion stops, justify animates the remaining offset back to zero.
 */
package com.lordenix.android.widgets.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items of an adapter turn by drag or fling and come to rest with
 * one item in the middle, the current item.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final float TEXT_SIZE_SP = 18;
    private static final int SHADOW_COLOR = 0xCCFFFFFF;

    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    /**
     * The height of one row, 2.2 text heights; at 18 sp and density 2 the text is 36 px, giving 79
     * px.
     */
    private final int mItemHeight;
    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;
    /**
     * Copied before each notification, so a listener can add listeners without breaking the loop.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private ArrayWheelAdapter<?> mAdapter;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mCurrentItem;
    /**
     * How far the items are moved from resting on the current one; positive is downwards.
     */
    private float mOffset;
    /**
     * The Scroller's last position; computeScroll feeds only the difference since then into
     * doScroll, so every scroll reset here starts from 0.
     */
    private int mLastScrollY;
    private Drawable mCenterDrawable;
    private boolean mDrawShadows = true;
    private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{SHADOW_COLOR, 0x00FFFFFF});
    private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[]{SHADOW_COLOR, 0x00FFFFFF});

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(0xFFDDDDDD);
        mItemHeight = (int) (mTextPaint.getTextSize() * 2.2f);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report scrolls and
                // flings.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives the distance the finger moved back, so it is negated:
                // dragging down gives a positive delta and brings earlier items to the middle.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mLastScrollY = 0;
                // The fling starts at 0 with nearly unlimited bounds; doScroll, not the Scroller,
                // stops the wheel at the first and last items.
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                invalidate();
                return true;
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        mOffset = 0;
        // Keeps the current item within the new adapter; an empty adapter gives 0.
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index (kept within the items) the current item, telling the listeners if it changed.
     */
    public void setCurrentItem(int index) {
        mScroller.forceFinished(true);
        mOffset = 0;
        setCurrent(index);
        invalidate();
    }

    private void setCurrent(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void setWheelBackground(int resource) {
        setBackgroundResource(resource);
    }

    /**
     * Drawn over the middle item, in place of the two lines that mark it by default.
     */
    public void setWheelForeground(int resource) {
        mCenterDrawable = getResources().getDrawable(resource);
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        mDrawShadows = drawShadows;
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void doScroll(float delta) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        mOffset += delta;
        // Whole rows passed: with 100 px rows, current item 3 and a delta of +130, moved is 1, the
        // target is 2 and the offset left is 30.
        int moved = Math.round(mOffset / mItemHeight);
        int target = Math.max(0, Math.min(mCurrentItem - moved, count - 1));
        mOffset -= (mCurrentItem - target) * mItemHeight;
        // The first and last items do not move past the middle.
        if ((target == 0 && mOffset > 0) || (target == count - 1 && mOffset < 0)) {
            // Any overshoot at an end is dropped: current 1 with +300 targets 0 and leaves 200,
            // which becomes 0.
            mOffset = 0;
        }
        setCurrent(target);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScroller.forceFinished(true);
            // A scrolling parent would otherwise take the vertical drag away from the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        int action = event.getActionMasked();
        // A slow drag ends with the detector returning false on the up, so the wheel settles here;
        // after a fling the Scroller is still running and computeScroll settles it later.
        if (!mGestureDetector.onTouchEvent(event) && mScroller.isFinished()
                && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items to rest on the current one.
     */
    private void justify() {
        if (mOffset != 0) {
            mLastScrollY = 0;
            // Scrolls by the opposite of the offset over 200 ms: an offset of 30 gives a -30
            // scroll, which doScroll brings to 0.
            mScroller.startScroll(0, 0, 0, (int) -mOffset, 200);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            doScroll(y - mLastScrollY);
            // Stored before justify runs so that justify's reset to 0 is the one that holds for
            // the settling scroll.
            mLastScrollY = y;
            if (mScroller.isFinished()) {
                justify();
            }
            // Asks for the next frame so computeScroll keeps running until both the fling and the
            // settling are done.
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, mTextPaint.measureText(mAdapter.getItemText(i).toString()));
        }
        // One extra row height of width is added as margin around the widest item text.
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + mItemHeight;
        // Five visible rows of 79 px give 395 px plus padding.
        int height = mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float centerY = getHeight() / 2f;
        int half = mItemHeight / 2;
        if (mAdapter != null) {
            mTextPaint.setColor(mAdapter.getTextColor());
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Moves the baseline so the text's middle, not its baseline, sits on the row's centre
            // y.
            float baselineShift = -(fm.ascent + fm.descent) / 2;
            // Two extra rows beyond each visible edge are drawn, so items sliding in under mOffset
            // are already there: 5 visible rows give 4 items on each side of the current one.
            int range = mVisibleItems / 2 + 2;
            for (int i = mCurrentItem - range; i <= mCurrentItem + range; i++) {
                if (i < 0 || i >= getItemsCount()) {
                    continue;
                }
                float y = centerY + (i - mCurrentItem) * mItemHeight + mOffset;
                CharSequence text = TextUtils.ellipsize(mAdapter.getItemText(i), mTextPaint,
                        width - getPaddingLeft() - getPaddingRight(), TextUtils.TruncateAt.END);
                canvas.drawText(text.toString(), width / 2f, y + baselineShift, mTextPaint);
            }
        }
        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(0, (int) centerY - half, width, (int) centerY + half);
            mCenterDrawable.draw(canvas);
        } else {
            canvas.drawLine(0, centerY - half, width, centerY - half, mLinePaint);
            canvas.drawLine(0, centerY + half, width, centerY + half, mLinePaint);
        }
        if (mDrawShadows) {
            // Each fade reaches from its edge of the view to the middle band, leaving the current
            // item unshaded.
            int shadowHeight = (int) centerY - half;
            mTopShadow.setBounds(0, 0, width, shadowHeight);
            mTopShadow.draw(canvas);
            mBottomShadow.setBounds(0, getHeight() - shadowHeight, width, getHeight());
            mBottomShadow.draw(canvas);
        }
    }
}
