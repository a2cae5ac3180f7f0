/*
 * Fills this layout from the adapter in reverse order. A refresh with items 0, 1, 2 clears the
 * children, adds item 0, then inserts items 1 and 2 at index 0, leaving children 2, 1, 0. Append
 * mode inserts every item at the top, including item 0. An empty adapter changes nothing.
 */
package com.lordenix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 自定义linearLayout 从下到上 刷新后新的评论放在最上方
 *
 */
@SuppressLint("NewApi")
public class CustomLinearLayoutC extends LinearLayout {
	private BaseAdapter mAdapter;

	public CustomLinearLayoutC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomLinearLayoutC(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearLayoutC(Context context) {
		super(context);
	}

	/**
	 * 设置外部适配器
	 * 
	 * @param adapter
	 * @param isReflesh
	 *            true 刷新 false 添加
	 */
	public void setCustomAdapter(BaseAdapter adapter, boolean isReflesh) {
		this.mAdapter = adapter;
		if (mAdapter != null)
			fillLinearLayout(isReflesh);
	}

	/**
	 * 把外部适配器的内容填充到线性布局中
	 * 
	 * @param isReflesh
	 */
	public void fillLinearLayout(boolean isReflesh) {
		int count = mAdapter.getCount();
		if (count == 0) { 
			return;
		} else {
			for (int i = 0; i < count; i++) {
				View v = mAdapter.getView(i, this, null);
				if (v != null) {
					if (isReflesh && i == 0) { 
						removeAllViews();
						addView(v);
					} else {
						// Inserting at index 0 puts later adapter items above earlier ones and
						// above any existing children.
						addView(v, 0);
					}
				}
			}
		}
	}
}
