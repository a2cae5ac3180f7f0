/*
 * Guide dialog that records its creation time and ignores touches on its root container for the
 * first two seconds; after that, any touch dismisses it. Because it is cancelable, the back key
 * can close it at any time.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

public class PublishGuideDialog extends Dialog implements DialogInterface.OnDismissListener {
	ImageView img;
	RelativeLayout root_container;
	long time;
	Context context;

	@SuppressWarnings("deprecation")
	public PublishGuideDialog(Context context) {
		super(context, R.style.customDialog1);
		this.context = context;
		time = System.currentTimeMillis();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_publish_guide, null);
		img = (ImageView) view.findViewById(R.id.img);
		root_container = (RelativeLayout) view.findViewById(R.id.root_container);
		root_container.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 显示超过2秒后，触摸才关闭
				long currTime = System.currentTimeMillis();
				// For example, a touch 1500 ms after creation returns false and leaves the dialog
				// open, while a touch at 2001 ms dismisses it and consumes the event.
				if(currTime - time > 2000) {
					dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		setCancelable(true);
		setContentView(view);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}
