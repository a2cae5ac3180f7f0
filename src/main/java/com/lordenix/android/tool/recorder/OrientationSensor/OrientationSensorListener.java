package com.lordenix.android.tool.recorder.OrientationSensor;

// SKELETON: to be written from its callers
public class OrientationSensorListener {
}
