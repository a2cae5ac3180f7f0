package com.lordenix.android.tool.recorder.OrientationSensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device's tilt angle (0 to 359 degrees, 0 upright) and
 * sends it to the handler as message MSG_ORIENTATION with the angle in arg1, whenever it moves
 * into another quarter. A phone lying flat gives no angle.
 */
public class OrientationSensorListener implements SensorEventListener {

    public static final int MSG_ORIENTATION = 888;

    private final Handler handler;
    private int lastQuarter = -1;

    public OrientationSensorListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Flat within about 60 degrees: no meaningful rotation.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        int orientation = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        orientation = ((orientation % 360) + 360) % 360;
        int quarter = ((orientation + 45) / 90) % 4;
        if (quarter != lastQuarter) {
            lastQuarter = quarter;
            handler.obtainMessage(MSG_ORIENTATION, orientation, 0).sendToTarget();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
