package com.lordenix.android.widgets.cropimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Cropper for a template's picture hotspot: the window has the hotspot's shape and size
 * (rectangle, rounded rectangle or circle) instead of the avatar square.
 */
public class CropSquareImageLayout extends CropImageLayout {

    public CropSquareImageLayout(Context context) {
        super(context);
    }

    public CropSquareImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param ifCircle a circle of diameter width, else a rectangle
     * @param width    window width in pixels
     * @param height   window height in pixels
     * @param fillet   corner radius of the rectangle in pixels, 0 for square corners
     */
    public void initContentAndBorder(boolean ifCircle, int width, int height, int fillet) {
        mSquareWindow = false;
        setWindow(width, height, ifCircle, fillet);
    }
}
