package com.lordenix.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

/** The input bar of a comment or chat, with the emoji panel (R.id.ll_facechoose) it holds. */
public class FaceRelativeLayout extends RelativeLayout {

	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Closes the emoji panel. */
	public void hideFaceView() {
		View faceView = findViewById(R.id.ll_facechoose);
		if (faceView != null) {
			faceView.setVisibility(View.GONE);
		}
	}
}
