package com.lordenix.android.tool.recorder.widgets;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenix.android.R;

/**
 * The overlay used instead of the camera FloatView: a start/finish button at the screen edge.
 * While recording the button hides and only the five moving bars stay; tapping them shows the
 * button for three seconds.
 */
public class WeltView extends LinearLayout {

    public static final int STATUS_STOP = 0;
    public static final int STATUS_START = 1;

    public interface WeltViewClickListener {
        void start();

        void stop();
    }

    private TextView welt_btn;
    private FiveLine five_line;
    private int currentStatus = STATUS_STOP;
    private WeltViewClickListener weltViewClickListener;

    private final Runnable hideButtonRunnable = new Runnable() {
        @Override
        public void run() {
            welt_btn.setVisibility(GONE);
        }
    };

    public WeltView(Context context) {
        super(context);
        View.inflate(context, R.layout.tool_recorder_welt_view, this);
        welt_btn = (TextView) findViewById(R.id.welt_btn);
        five_line = (FiveLine) findViewById(R.id.welt_five_line);
        welt_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (weltViewClickListener == null) {
                    return;
                }
                if (currentStatus == STATUS_STOP) {
                    weltViewClickListener.start();
                } else {
                    weltViewClickListener.stop();
                }
            }
        });
        five_line.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
                timerForHide(3000);
            }
        });
    }

    public void setWeltViewClickListener(WeltViewClickListener weltViewClickListener) {
        this.weltViewClickListener = weltViewClickListener;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
        welt_btn.setText(currentStatus == STATUS_START ? "完成" : "开始");
    }

    public void show() {
        removeCallbacks(hideButtonRunnable);
        welt_btn.setVisibility(VISIBLE);
    }

    /**
     * Hides the button after delay ms, only while recording, so a stopped recorder keeps its start
     * button.
     */
    public void timerForHide(long delay) {
        removeCallbacks(hideButtonRunnable);
        if (currentStatus == STATUS_START) {
            postDelayed(hideButtonRunnable, delay);
        }
    }

    public void startFiveAnimation() {
        five_line.setVisibility(VISIBLE);
        five_line.start();
    }

    /**
     * Stops the bars and takes the view off the window it was added to.
     */
    public void destroy() {
        removeCallbacks(hideButtonRunnable);
        five_line.stop();
        if (isAttachedToWindow()) {
            WindowManager wm = (WindowManager) getContext().getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
        }
    }
}
