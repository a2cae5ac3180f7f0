package com.lordenix.android.tool.recorder.widgets.Scale;

import android.graphics.Matrix;

import com.lordenix.android.media.scalablevideoview.ScalableType;

/**
 * Works out the transform of a TextureView that shows a video or camera frame. The view stretches
 * the frame over its whole area, so the matrix undoes that stretch: NONE shows the frame at its own
 * pixel size from the top left, FIT_XY keeps the stretch, and the other FIT_ types scale it
 * uniformly to fit inside the view, at the start, centre or end.
 */
public class ScaleManager {

    private final Size mViewSize;
    private final Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    public Matrix getScaleMatrix(ScalableType scalableType) {
        switch (scalableType) {
            case NONE:
                return getMatrix((float) mVideoSize.getWidth() / mViewSize.getWidth(),
                        (float) mVideoSize.getHeight() / mViewSize.getHeight(), 0, 0);
            case FIT_XY:
                return getMatrix(1, 1, 0, 0);
            case FIT_START:
                return getFitMatrix(0f);
            case FIT_CENTER:
                return getFitMatrix(0.5f);
            case FIT_END:
                return getFitMatrix(1f);
            default:
                return null;
        }
    }

    /**
     * Scales both sides by the smaller of the two view/frame ratios, so the whole frame shows
     * with its own aspect. pivot places it along the side with room to spare: 0 start, 0.5
     * centre, 1 end.
     */
    private Matrix getFitMatrix(float pivot) {
        float sx = (float) mViewSize.getWidth() / mVideoSize.getWidth();
        float sy = (float) mViewSize.getHeight() / mVideoSize.getHeight();
        float minScale = Math.min(sx, sy);
        return getMatrix(minScale / sx, minScale / sy,
                mViewSize.getWidth() * pivot, mViewSize.getHeight() * pivot);
    }

    private Matrix getMatrix(float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }
}
