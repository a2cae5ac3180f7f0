/*
 * Draws a crop overlay over the whole view: a translucent dark mask outside a centred crop shape,
 * plus a dashed border around that shape. The shape is a rectangle by default, a rounded rectangle
 * when setFillet gives a positive radius, or a circle when setIfCircle(true) is set. Its size
 * comes from setWidth and setHeight. These setters only store values, so the caller must set them
 * before the next draw. onDraw recomputes the padding from the view size on every pass.
 */
package com.lordenix.android.widgets.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

//裁剪框：矩形、圆角矩形或圆形

public class CropSquareImageBorderView extends View {
    private Paint mPaint;
    private Path mClipPath;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    /**
     * 边框的颜色，默认为白色
     */
    private int mBorderColor = Color.parseColor("#FFFFFF");
    /**
     * 边框的宽度 单位dp
     */
    private int mBorderWidth = 2;
    /**
     * 裁剪区域的宽度
     */
    private int mWidth;
    
    /**
     * Crop area width in pixels, centred horizontally by onDraw.
     */
    private int width;
    
    /**
     * Crop area height in pixels, centred vertically by onDraw.
     */
    private int height;
    
    private int mHorizontalPadding;
	private int mVerticalPadding;
	private int fillet;
	private boolean ifCircle = false;

    public CropSquareImageBorderView(Context context)
    {
        this(context, null);
    }

    public CropSquareImageBorderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setFillet(int fillet) {
		this.fillet = fillet;
	}

	public void setIfCircle(boolean ifCircle) {
		this.ifCircle = ifCircle;
	}

	public CropSquareImageBorderView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Converts the dp default to pixels once. For example, at density 3.0 the 2dp border
        // becomes 6 pixels.
        mBorderWidth = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, mBorderWidth, getResources().getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mClipPath = new Path();
        // Once set on a canvas, this filter adds anti-aliasing and bitmap filtering to every draw
        // on it.
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(paintFlagsDrawFilter);
        //边框
        mHorizontalPadding = (getWidth() - width) / 2;
        mWidth = width;
        mVerticalPadding = (getHeight() - height) / 2;
        mPaint.setColor(Color.parseColor("#aa000000"));
        
    	// For a plain rectangle, four filled strips (left, right, top and bottom) cover everything
    	// outside the crop rectangle and leave its inside undimmed.
    	if (!ifCircle && fillet == 0) {
    		mPaint.setStyle(Paint.Style.FILL);
    		canvas.drawRect(0, 0, mHorizontalPadding, getHeight(), mPaint);
    		canvas.drawRect(getWidth() - mHorizontalPadding, 0, getWidth(), getHeight(), mPaint);
    		canvas.drawRect(mHorizontalPadding, 0, getWidth() - mHorizontalPadding, mVerticalPadding, mPaint);
    		canvas.drawRect(mHorizontalPadding, getHeight() - mVerticalPadding, getWidth() - mHorizontalPadding, getHeight(), mPaint);
		
		}
        
        mPaint.setColor(mBorderColor);
        
        mPaint.setStrokeWidth(mBorderWidth);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setAntiAlias(true);

        PathEffect effects = new DashPathEffect(new float[]{15,8},1);  
        mPaint.setPathEffect(effects);  

        // The path object is reused across draws, so it must be cleared here. Otherwise shapes
        // from earlier passes would pile up in the clip.
        mClipPath.reset();
       
        if (!ifCircle) {
        	if (fillet > 0) {
				RectF oval = new RectF(mHorizontalPadding, mVerticalPadding, getWidth() - mHorizontalPadding, getHeight() - mVerticalPadding);
				mClipPath.addRoundRect(oval, fillet, fillet, Path.Direction.CW);
				// DIFFERENCE clipping limits later drawing to the area outside the rounded
				// rectangle. As a result, drawColor dims only the surroundings, and the border
				// draw is clipped to that outside area as well.
				canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
				canvas.drawColor(Color.parseColor("#aa000000"));
				canvas.drawRoundRect(oval, fillet, fillet, mPaint);
			} else {
				canvas.drawRect(mHorizontalPadding, mVerticalPadding, getWidth() - mHorizontalPadding, getHeight() - mVerticalPadding, mPaint);
			}
		} else {
			// The centre and radius use integer division before the float conversion. For example,
			// a width of 801 gives a radius of 400.
			float cx = getWidth() / 2;
			float cy = getHeight() / 2;
			float radius = mWidth / 2;
			// 裁剪区域为圆形
			mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            // This uses the same clipping approach as the rounded case, with the circle left as
            // the undimmed region.
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#aa000000"));
            canvas.drawCircle(cx, cy, radius, mPaint);
		}
        
    }

	public void setHorizontalPadding(int mHorizontalPadding) {
		this.mHorizontalPadding = mHorizontalPadding;
	}

}
