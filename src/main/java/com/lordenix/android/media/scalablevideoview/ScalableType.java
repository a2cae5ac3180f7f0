package com.lordenix.android.media.scalablevideoview;

/**
 * How ScalableVideoView fits the video frame into the view. NONE leaves the frame as the texture
 * stretches it; the FIT_ values scale it uniformly like Matrix.ScaleToFit, FIT_XY filling both
 * sides. The order is fixed: layouts and adapters pick a value by its index (3 is FIT_CENTER).
 */
public enum ScalableType {
    NONE, FIT_XY, FIT_START, FIT_CENTER, FIT_END
}
