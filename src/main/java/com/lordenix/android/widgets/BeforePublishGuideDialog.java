/*
 * Inflates the guide layout and sets only the picture's width, so the height comes from the
 * layout. It then makes the whole root layout close the dialog on touch.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

/**
 * Full-screen guide pointing at the publish buttons. The guide picture is as wide as the given
 * width; any touch closes the dialog.
 */
public class BeforePublishGuideDialog extends Dialog {

    public BeforePublishGuideDialog(Context context, int width) {
        // The transparent frame style lets the screen behind show around the guide.
        super(context, R.style.transparentFramePopupWindowStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_before_publish_guide, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        ViewGroup.LayoutParams params = img.getLayoutParams();
        params.width = width;
        img.setLayoutParams(params);
        RelativeLayout root_container = (RelativeLayout) view.findViewById(R.id.root_container);
        root_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // The first touch event, the down, dismisses the dialog. Returning true consumes
                // it.
                return true;
            }
        });
        setContentView(view);
    }
}
