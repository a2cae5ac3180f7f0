/*
 * Shows a guide overlay inflated from a layout and closes it when its root container is touched,
 * but only once more than two seconds have passed since the dialog was constructed. On that close
 * it passes the stored guide position to the optional OnGuideDismissListener. Callers set the
 * position and the listener before the user touches the overlay.
 */
package com.lordenix.android.tool.recorder.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.lordenix.android.R;

public class GuideDialog extends android.app.Dialog implements DialogInterface.OnDismissListener{
    private RelativeLayout root_container;
    public static final int GUIDE_TOUCH_MOVE = 0;
    public static final int GUIDE_USE_INFO = 1;
    public static final int GUIDE_MAX_DUR = 2;

    private Context context;
    /**
     * Construction time in milliseconds. The two-second window counts from here, not from show().
     * For example, a dialog built at t=0 and shown at t=1500 already closes on a touch at t=2001.
     */
    private long time;

    /**
     * Stays -1 until setGuidePosition is called, and is passed to onGuideDismiss unchanged.
     */
    private int guidePosition = -1;

    public void setOnGuideDismissListener(OnGuideDismissListener onGuideDismissListener) {
        this.onGuideDismissListener = onGuideDismissListener;
    }

    private OnGuideDismissListener onGuideDismissListener;

    public void setGuidePosition(int guidePosition) {
        this.guidePosition = guidePosition;
    }

    public GuideDialog(Context context) {
        super(context, R.style.customDialog1);
        this.context = context;
        time = System.currentTimeMillis();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tool_recorder_guide_layout, null);
        root_container = (RelativeLayout) view.findViewById(R.id.root_container);
        root_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long cur = System.currentTimeMillis();
                // Returning false for early touches leaves them unconsumed by this listener.
                boolean result = false;
                // Ignore touches during the first two seconds after the guide is shown
                if (cur - time > 2000) {
                    dismiss();
                    if(onGuideDismissListener != null){
                        onGuideDismissListener.onGuideDismiss(guidePosition);
                    }
                    result = true;
                }
                return result;
            }
        });
        // Cancelling with the back key closes the dialog without notifying onGuideDismissListener,
        // because only the touch handler calls it.
        setCancelable(true);
        setContentView(view);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * The interface Listener for dialog dismiss
     */
    public interface OnGuideDismissListener {
        void onGuideDismiss(int position);
    }
}
