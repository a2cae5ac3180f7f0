/*
 * Declares the callbacks a gesture detector uses to report drags, flings, scale steps and the end
 * of scaling.
 */
package com.lordenix.android.widgets.PhotoDraweeView;

public interface OnScaleDragGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
            float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();
}
