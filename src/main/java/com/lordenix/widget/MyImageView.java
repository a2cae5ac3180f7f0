package com.lordenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The cover picture of a post in a member's list: as wide as given, 4:3 high. */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		setMeasuredDimension(width, width * 3 / 4);
	}
}
