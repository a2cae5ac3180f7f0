/*
 * Rotates the canvas 15 degrees anticlockwise about the view centre before TextView draws, then
 * restores it.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn tilted about its centre, like a stamp.
 */
public class RotateTextView extends TextView {

    private static final float DEGREES = -15f;

    public RotateTextView(Context context) {
        super(context);
    }

    public RotateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only the drawing turns; measurement, layout and the touch area stay the unrotated box.
        canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
