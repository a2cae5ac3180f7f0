/*
 * Draws a star rating as a row of ImageViews. Every setRating call removes all child views and
 * rebuilds the row: a bright star for each whole point, one half star for any fractional part, and
 * gray stars for the rest, so the row always holds five. Each constructor ends in init, which
 * reads the margin dimension and then applies the current rating.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenix.android.R;
import com.lordenix.android.utils.L;

public class RatingStar extends LinearLayout {
	/**
	 * Rating shown when none is supplied.
	 */
	float mRating = 3;
	int margin = 0;

	public RatingStar(Context context) {
		super(context);
		init();
	}

	public RatingStar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RatingStar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingStarAttr, defStyle, 0);
		// Only this constructor reads the styleable, taking index 0 with a default of 3; the other
		// two keep the field default.
		mRating = a.getFloat(0, 3);
		a.recycle();
		init();
	}

	private void init() {
		margin = (int) (getResources().getDimension(R.dimen.dynamic_promotion_rating_margin));
		setRating(mRating);
	}

	public void setRating(float rating) {
		mRating = rating;
		addStars();
		invalidate();
	}

	private void addStars() {
		removeAllViews();

		// Clamps to the range 0 to 5, so a rating of 7 draws five bright stars and -1 draws five
		// gray ones.
		float rating = Math.max(0, Math.min(mRating, 5));
		double ratingMathFloor = Math.floor(rating);//去除小数部分
		int ratingInt = (int) ratingMathFloor;//去除小数部分

		// 高亮的星
		for (int i = 0; i < ratingInt; ++i) {
			addStar(true);
		}

		// 半星
		int reducessStartNum = 0;
		// For 3.5: three bright stars, then a half star that raises the start of the gray loop to
		// 4, then one gray star, five in all. Any fraction at all, such as 0.2, gets a half star.
		if (!isNumber2(rating)) {
			addHalfStar();
			reducessStartNum ++;
		}
		//剩下的灰色星
		for (int i = ratingInt + reducessStartNum; i < 5; ++i) {
			addStar(false);
		}
	}

	private void addStar(boolean bright) {
		ImageView star = new ImageView(getContext());
		if (bright) {
			star.setBackgroundResource(R.mipmap.star_press);
		} else {
			star.setBackgroundResource(R.mipmap.star_normal);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		star.setLayoutParams(lp);
		// lp is the same object already set on the star, so this margin still applies when the
		// view is added.
		lp.setMargins(0, 0, margin, 0);
		addView(star);
		L.d("rating", " add a " + (bright ? "bright" : "gray") + " star.");
	}

	private void addHalfStar() {
		ImageView star = new ImageView(getContext());
		star.setBackgroundResource(R.mipmap.star_ban_press);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		star.setLayoutParams(lp);
		lp.setMargins(0, 0, margin, 0);
		addView(star);
	}

	/**
	 * @param n1 要判断的数
	 * @return n1 是否为整数
	 */
	public boolean isNumber2(float n1) {

		// True only for whole values, for example 4.0 % 1 == 0, while 4.5 % 1 is 0.5.
		if (n1 % 1 == 0) {
			return true;
		}

		return false;
	}
}
