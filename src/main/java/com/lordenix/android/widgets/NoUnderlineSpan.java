/*
 * Span that keeps the underline span type but draws its text in a fully opaque grey with no
 * underline.
 */
package com.lordenix.android.widgets;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpan extends UnderlineSpan {

	public static final int REPLIED = 0xff5e5e5e;

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(REPLIED);// 设置文字颜色
		ds.setUnderlineText(false);// 去掉下划线
	}
}
