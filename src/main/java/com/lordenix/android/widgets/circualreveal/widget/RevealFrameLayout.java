/*
 * Clips one child at a time to a circle while it is revealed. setReveal records the child and the
 * circle, drawChild clips only that child, and clearReveal returns it to normal drawing.
 */
package com.lordenix.android.widgets.circualreveal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that draws a child being revealed by ViewAnimationUtils only inside the reveal
 * circle.
 */
public class RevealFrameLayout extends FrameLayout {

    /**
     * Circle in this layout's coordinates, rebuilt on every setReveal.
     */
    private final Path mRevealPath = new Path();
    private View mTarget;

    public RevealFrameLayout(Context context) {
        super(context);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RevealFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Clips child to the circle of radius around (centerX, centerY), in the child's coordinates.
     */
    public void setReveal(View child, int centerX, int centerY, float radius) {
        mTarget = child;
        mRevealPath.reset();
        // The centre is given relative to the child and shifted by the child's position, so a
        // child at (100, 50) with centre (30, 40) gets a circle at (130, 90).
        mRevealPath.addCircle(child.getLeft() + centerX, child.getTop() + centerY, radius, Path.Direction.CW);
        invalidate();
    }

    public void clearReveal(View child) {
        // Only the current target is cleared, so the end of an older reveal does not cancel a
        // newer one on another child.
        if (mTarget == child) {
            mTarget = null;
            invalidate();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != mTarget) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // Saving and restoring keeps the clip from reaching the children drawn after this one.
        int save = canvas.save();
        canvas.clipPath(mRevealPath);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restoreToCount(save);
        return result;
    }
}
