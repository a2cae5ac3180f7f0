/*
 * Draws an on/off switch and slides its knob between the two ends. Touch and setOn both go through
 * setOn(on, animated), which sets isOn at once and moves knobPosition either directly or through a
 * ValueAnimator. onDraw reads knobPosition to place the knob and to mix the track colour, so the
 * colour changes along with the slide. Only a touch tells the listener.
 */
package com.lordenix.android.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drawn on/off switch: a rounded track with a round knob that slides to the right when on. A tap
 * flips it and tells the listener; setOn changes it from code without telling the listener.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    /**
     * Track colour when knobPosition is 1; COLOR_OFF is the colour at 0, and onDraw mixes the two
     * for values in between.
     */
    private static final int COLOR_ON = Color.rgb(0x4C, 0xD8, 0x64);
    private static final int COLOR_OFF = Color.rgb(0xE3, 0xE3, 0xE3);
    /**
     * Length of one knob slide, in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOn;
    /**
     * Knob position from 0 (left, off) to 1 (right, on).
     */
    private float knobPosition;
    private ValueAnimator animator;
    private OnSwitchStateChangeListener listener;

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    public void setOn(boolean on) {
        setOn(on, false);
    }

    public void setOn(boolean on, boolean animated) {
        // isOn changes before the slide runs, so a listener or a second tap during the slide
        // already sees the new state.
        isOn = on;
        float target = on ? 1f : 0f;
        // Cancelling the running slide keeps two animators from writing knobPosition at once; the
        // new one starts wherever the knob stopped, so a tap at 0.4 on the way to on slides from
        // 0.4 to 0 over the full 200 ms.
        if (animator != null) {
            animator.cancel();
        }
        if (animated) {
            animator = ValueAnimator.ofFloat(knobPosition, target);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    knobPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            knobPosition = target;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // While the view is enabled, every action returns true so the rest of the gesture keeps
        // coming, and only ACTION_UP flips the state, wherever the finger is lifted.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setOn(!isOn, true);
            if (listener != null) {
                listener.onSwitchStateChange(isOn);
            }
            // Runs after the flip, so click listeners see the new state.
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 51 by 31 dp unless the parent fixes the size; at density 2 that asks for 102 by 62 px.
        int width = resolveSize((int) (51 * density), widthMeasureSpec);
        int height = resolveSize((int) (31 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = h / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(COLOR_OFF, COLOR_ON, knobPosition));
        rect.set(left, top, left + w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float inset = h * 0.06f;
        float knobRadius = radius - inset;
        // The knob centre runs from left + radius to left + w - radius; for w 102 and h 62 that is
        // 31 to 71, with a knob radius of 31 - 3.72.
        float cx = left + radius + (w - 2 * radius) * knobPosition;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    private static int blend(int from, int to, float ratio) {
        // Each channel moves linearly from the first colour to the second, so at ratio 0.5 it is
        // the average; alpha is not carried over, so the result is opaque.
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }
}
