/*
 * Shows at most one adapter item per call as a child. setCustomAdapter stores the adapter and,
 * when it is non-null, calls fillLinearLayout, which either appends one view or replaces all
 * children with one view. An empty adapter leaves the children as they are.
 */
package com.lordenix.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 自定义linearLayout
 * 
 */
@SuppressLint("NewApi")
public class CustomLinearLayout extends LinearLayout {
	private BaseAdapter mAdapter;

	public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomLinearLayout(Context context) {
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
			// Append mode adds only the last item, while refresh mode clears and adds item 0; e.g.
			// with 3 items, append adds item 2 and refresh leaves only item 0.
			View v = mAdapter.getView(count - 1, this, null);
			if (isReflesh) {
				if (count > 1) {
					v = mAdapter.getView(0, this, null);
				}
				removeAllViews();
				addView(v);
			} else {
				addView(v);
			}
		}
	}
}
