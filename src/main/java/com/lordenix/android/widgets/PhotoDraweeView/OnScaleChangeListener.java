/*
 * Declares the callback reporting a scale change with its factor and focus point.
 */
package com.lordenix.android.widgets.PhotoDraweeView;

public interface OnScaleChangeListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
