/*
 * Shows a full-screen guide overlay in a transparent dialog that closes on any touch, either
 * outside the window or anywhere on its root layout.
 */
package com.lordenix.android.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

public class FindFloatGuideDialog extends Dialog {
    private RelativeLayout root_container;

    public FindFloatGuideDialog(Context context) {
        super(context, R.style.transparentFramePopupWindowStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_find_float_guide, null);
        // MATCH_PARENT params make the inflated root fill the dialog, so root_container receives
        // every touch inside it.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initViews(view);
    }

    private void initViews(View view) {
        root_container = (RelativeLayout) view.findViewById(R.id.root_container);
        root_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Returning true consumes the event, so the first touch event of any kind, usually
                // a down, dismisses the dialog.
                return true;
            }
        });
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
        // Runs on every window attribute change and overwrites position and size each time,
        // putting x at 0 and y at the display height before super applies them.
        params.x = 0;
        params.y = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        super.onWindowAttributesChanged(params);
    }
}
