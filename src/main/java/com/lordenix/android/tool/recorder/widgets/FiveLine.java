/*
 * Draws five vertical animated bars. start drives a 2-second linear animator from -1 to 1 and
 * reschedules itself each period until stop is called. onDraw reads the animated value and folds
 * each bar's offset through fx into 0..1. It then trims each bar's ends by that fraction of the
 * view width and invalidates itself, so it redraws every frame.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class FiveLine extends View {

    private boolean init = false;
    private float width, height;
    private float numb;
    private Paint paint;
    private ValueAnimator valueAnimator;
    private boolean stop = false;
    /**
     * Phase offsets for the bars' top ends; the bottom ends use fixed offsets of 0, 0.3 and 0.6.
     */
    private float[] initLine={0.6f,0.3f,0,0.3f,0.6f};

    public FiveLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = 0;
        height = 0;
        numb = 0;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#ffcc00"));
    }

    //左2，左1，中，右1，右2
    public void initLine(float[] floats){
        // Arrays with fewer than five values are ignored; an accepted array is kept by reference.
        if(floats.length>=5){
            initLine=floats;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is captured once, at the first draw.
        if(!init){
            width=getWidth();
            height=getHeight();
            init=true;
        }
        if(valueAnimator!=null){
            numb = (float)valueAnimator.getAnimatedValue();
        }else {
            // Before start, numb is 1, so fx(1) = 1 trims a full width from the centre bar's
            // bottom and the bars stay still.
            numb=1f;
        }

        canvas.drawLine(width/2,0+fx(numb+initLine[2])*width,width/2,height-fx(numb)*width,paint);
        //画第二条线
        canvas.drawLine(width/3,0+fx(numb+initLine[1])*width,width/3,height-fx(numb+0.3f)*width,paint);
        //画第三条线
        canvas.drawLine(width/6,0+fx(numb+initLine[0])*width,width/6,height-fx(numb+0.6f)*width,paint);
        //画第四条线
        canvas.drawLine(width/3*2,0+fx(numb+initLine[3])*width,width/3*2,height-fx(numb+0.3f)*width,paint);
        //画第五条线
        canvas.drawLine(5*(width/6),0+fx(numb+initLine[4])*width,5*(width/6),height-fx(numb+0.6f)*width,paint);

        invalidate();
    }

    /**
     * Folds a value in -2..2 into a triangle wave within 0..1: fx(-0.4) = 0.4, fx(-1.2) = 0.8,
     * fx(1.6) = 0.4.
     */
    private float fx(float numb){
        if(numb<=0&&numb>-1)numb=Math.abs(numb);
        if(numb<=-1)numb+=2;
        if(numb>1)numb=-numb+2;
        return  numb;
    }


    /**
     * The first call creates an animator that starts itself, and later calls restart it. Unless
     * stop was called, a callback re-enters start after each 2000 ms period. After stop, the
     * pending callback still runs once but schedules no more.
     */
    public void start(){
        if(valueAnimator==null){
            valueAnimator = getValueAnimator();
        }else {
            valueAnimator.start();
        }

        if(!stop){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    start();
                    invalidate();
                }
            },valueAnimator.getDuration());
        }
    }

    public void stop(){
        stop=true;
    }

    private ValueAnimator getValueAnimator(){
        ValueAnimator vAnimator = ValueAnimator.ofFloat(-1, 1);
        vAnimator.setDuration(2000);
        vAnimator.setInterpolator(new LinearInterpolator());
        vAnimator.start();
        return vAnimator;
    }
}
