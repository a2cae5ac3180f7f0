/*
 * Runs one ValueAnimator per cycle, made of a sweep followed by a pause, and turns its value into
 * progress. dispatchDraw uses progress to paint a white gradient band over whatever the children
 * drew. Setters store the timing for the next start; setDuration also stops a running shimmer, and
 * so does detaching from the window.
 */
package com.lordenix.android.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that sweeps a bright band across its children while the shimmer runs. One sweep
 * takes the duration; after each sweep it waits the repeat delay, then sweeps again until the
 * repeat count is used up (ValueAnimator.INFINITE repeats for ever).
 */
public class ShimmerFrameLayout extends FrameLayout {

    private int duration = 1000;
    /**
     * Passed straight to ValueAnimator.setRepeatCount, so it counts the repeats after the first
     * cycle.
     */
    private int repeatCount = ValueAnimator.INFINITE;
    private int repeatDelay = 0;
    private ValueAnimator animator;
    /**
     * Position of the band from 0 (left of the view) to 1 (right of it), or -1 when not drawn.
     */
    private float progress = -1f;
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // With SRC_ATOP the band lands only on pixels the children already drew and keeps their
        // alpha.
        bandPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // A new duration needs a new animator, so the shimmer stops and must be started again.
        stopShimmerAnimation();
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setRepeatDelay(int repeatDelay) {
        this.repeatDelay = repeatDelay;
    }

    public void startShimmerAnimation() {
        // Already running: the call does nothing, so new repeat settings wait for a stop and a
        // restart.
        if (animator != null) {
            return;
        }
        // Share of each cycle spent sweeping. With duration 1000 and delay 500 it is 2/3, so a
        // cycle value of 0.5 maps to progress 0.75, and any value above 2/3 hides the band during
        // the pause.
        final float sweepShare = (float) duration / (duration + repeatDelay);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration + repeatDelay);
        animator.setRepeatCount(repeatCount);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                progress = fraction <= sweepShare ? fraction / sweepShare : -1f;
                invalidate();
            }
        });
        animator.start();
    }

    public void stopShimmerAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        progress = -1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopShimmerAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no band, or no size yet, it draws like a plain FrameLayout.
        if (progress < 0 || getWidth() == 0 || getHeight() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // The offscreen layer gives SRC_ATOP only the children's pixels to combine with, rather
        // than what is already on the window.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);
        float band = getWidth() / 2f;
        // The band is half the width wide and travels from -band to the full width, so at progress
        // 0 it ends at the left edge and at 1 it starts at the right edge; the gradient ends a
        // third of the height down, which slants it.
        float start = -band + (getWidth() + band) * progress;
        bandPaint.setShader(new LinearGradient(start, 0, start + band, getHeight() / 3f,
                new int[]{Color.TRANSPARENT, Color.argb(150, 255, 255, 255), Color.TRANSPARENT},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), bandPaint);
        canvas.restoreToCount(save);
    }
}
