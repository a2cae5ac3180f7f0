/*
 * Nine anchor positions, each a horizontal and a vertical alignment.
 */
package com.lordenix.android.media.scalablevideoview;

public enum PivotPoint {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM;
}
