/*
 * Builds a row with a left image, left and right texts and a reminder icon from a layout that is
 * inflated and filled from XML attributes, then exposes setters that change those child views. The
 * constructors chain to initView, which reads the attributes, fills the children and adds the
 * inflated row as the only child; the setters rely on the fields it assigns.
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

public class CustomItemView extends RelativeLayout {

	private ImageView imageLeftView;
	private TextView textRightView;
	private TextView textLeftView;
	private ImageView reminderView;
	private LayoutInflater inflater;

	public CustomItemView(Context context) {
		this(context, null);
	}

	public CustomItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Children are inflated only when attributes are present, so with a null AttributeSet
		// every view field stays null and the setters below would throw a NullPointerException.
		if (attrs != null) {
			TypedArray typeArray = context.obtainStyledAttributes(attrs,
					R.styleable.CustomView);
			// indices into R.styleable.CustomView
			String textLeft = typeArray.getString(0);
			String textRight = typeArray
					.getString(1);
			// -1 marks a missing image resource and hides the left image below; the right-hint
			// flag read next defaults to true when unset.
			int imageLeft = typeArray.getResourceId(
					10, -1);
			boolean drawableRightHint = typeArray.getBoolean(
					9, true);
			inflater = LayoutInflater.from(context);

			View newTaskItem = inflater.inflate(R.layout.custom_item_view,
					null, false);
			imageLeftView = (ImageView) newTaskItem
					.findViewById(R.id.imageLeft);
			if (imageLeft != -1)
				imageLeftView.setBackgroundResource(imageLeft);
			else {
				imageLeftView.setVisibility(View.GONE);
			}

			textLeftView = (TextView) newTaskItem
					.findViewById(R.id.textLeft);
			textLeftView.setText(textLeft);
			textRightView = (TextView) newTaskItem
					.findViewById(R.id.textRight);
			textRightView.setText(textRight);

			// When the flag is true, which is also the default, all compound drawables of the
			// right text are cleared, so it shows text only.
			if (drawableRightHint)
				textRightView.setCompoundDrawables(null, null, null, null);
			
			reminderView = (ImageView) newTaskItem
					.findViewById(R.id.reminder);

			addView(newTaskItem);
			// Recycled last, after every value has been read from the TypedArray.
			typeArray.recycle();
		}
	}

	public void setRightText(int sid) {
		textRightView.setText(sid);
		
	}

	public void setRightText(String text) {
		textRightView.setText(text);

	}
	public void setLeftText(String text) {
		textLeftView.setText(text);
	}
	public void setLeftText(int sid) {
		textLeftView.setText(sid);
	}
	
	public void setLeftTextColor(int color) {
		textLeftView.setTextColor(color);
	}
	
	public void setRightTextColor(int color) {
		textRightView.setTextColor(color);
	}
	
	public void setLeftTextSize(int textSize) {
		textLeftView.setTextSize(textSize);
	}
	
	public void setItemEnable(boolean enable) {
	}
		
	public void showReminder(boolean show) {
		if (show) {
			reminderView.setVisibility(View.VISIBLE);
		} else {
			reminderView.setVisibility(View.GONE);	
		}
	}

}
