package com.lordenix.android.tool.recorder.OrientationSensor;

import android.os.Handler;
import android.os.Message;

import com.lordenix.android.tool.recorder.FloatActivity;

/**
 * Receives the tilt from OrientationSensorListener and turns the recorder's front camera preview
 * to match the screen.
 */
public class ChangeOrientationHandler extends Handler {

    private final FloatActivity activity;

    public ChangeOrientationHandler(FloatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == OrientationSensorListener.MSG_ORIENTATION) {
            activity.setFrontCameraDisplayOrientationForSenor();
        }
        super.handleMessage(msg);
    }
}
