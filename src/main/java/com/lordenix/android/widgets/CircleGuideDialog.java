package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

/**
 * Full-screen guide shown over the circle grid, telling that a long press drags a circle. The
 * picture sits under the toolbar when the toolbar is showing and at the top otherwise, so it lines
 * up with the grid. Any touch closes the dialog.
 */
public class CircleGuideDialog extends Dialog {

    public CircleGuideDialog(Context context, boolean ifToolbarShowing) {
        super(context, R.style.transparentFramePopupWindowStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_circle_guide, null);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
        params.topMargin = ifToolbarShowing ? (int) context.getResources().getDimension(R.dimen.common_head_height) : 0;
        img.setLayoutParams(params);
        RelativeLayout root_container = (RelativeLayout) view.findViewById(R.id.root_container);
        root_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        setContentView(view);
    }
}
