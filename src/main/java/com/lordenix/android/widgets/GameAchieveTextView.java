/*
 * Draws the TextView's text, then a light-gray antialiased rounded-rectangle outline on top of it,
 * at fixed pixel coordinates that ignore the view's size and padding.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class GameAchieveTextView extends TextView {


    public GameAchieveTextView(Context context) {
        super(context);
    }

    public GameAchieveTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameAchieveTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = new Paint();
        p.setColor(Color.RED);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.LTGRAY);
            p.setAntiAlias(true);
            // The box is 120 by 40 pixels starting at (80, 260), with corner radii of 20
            // horizontally and 15 vertically; a smaller view clips it.
            RectF oval = new RectF(80, 260, 200, 300);
            canvas.drawRoundRect(oval, 20, 15, p);
        
        }
    }
