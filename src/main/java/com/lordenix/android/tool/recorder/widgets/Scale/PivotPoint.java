/*
 * Nine pivot positions: the four corners, the four edge midpoints and the center.
 */
package com.lordenix.android.tool.recorder.widgets.Scale;

/**
 * 旋转点
 */
public enum PivotPoint {
	LEFT_TOP,
	LEFT_CENTER,
    LEFT_BOTTOM,
    CENTER_TOP,
    CENTER,
    CENTER_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM;
}
