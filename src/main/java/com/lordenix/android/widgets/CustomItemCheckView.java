/*
 * Inflates the row layout without attaching it, fills the label and icon from XML attributes, then
 * adds the row as a child. The switch found during inflation is kept so setChecked and
 * setOnCheckedChangeListener can forward to it later.
 */
package com.lordenix.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenix.android.R;

/**
 * Settings row like CustomItemView, with a left label and optional left icon from the same
 * CustomView attributes, and an on/off switch at the right end.
 */
public class CustomItemCheckView extends RelativeLayout {

	private ShSwitchView switchView;

	public CustomItemCheckView(Context context) {
		this(context, null);
	}

	public CustomItemCheckView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomItemCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View item = LayoutInflater.from(context).inflate(R.layout.custom_item_check_view, this, false);
		TextView textLeftView = (TextView) item.findViewById(R.id.textLeft);
		ImageView imageLeftView = (ImageView) item.findViewById(R.id.imageLeft);
		switchView = (ShSwitchView) item.findViewById(R.id.switchRight);
		// -1 means no icon, both when there are no attributes and when index 10 is unset; the
		// image view is then hidden.
		int imageLeft = -1;
		if (attrs != null) {
			// Same indices into R.styleable.CustomView as CustomItemView.
			TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
			// Index 0 is read as the label text; getString gives null when it is absent.
			textLeftView.setText(typeArray.getString(0));
			imageLeft = typeArray.getResourceId(10, -1);
			// The TypedArray must be recycled once read.
			typeArray.recycle();
		}
		if (imageLeft != -1) {
			imageLeftView.setBackgroundResource(imageLeft);
		} else {
			imageLeftView.setVisibility(View.GONE);
		}
		addView(item);
	}

	public void setChecked(boolean checked) {
		switchView.setOn(checked);
	}

	public void setOnCheckedChangeListener(ShSwitchView.OnSwitchStateChangeListener listener) {
		switchView.setOnSwitchStateChangeListener(listener);
	}
}
