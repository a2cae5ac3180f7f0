/*
 * Declares the callback a photo view uses to report a tap with its coordinates.
 */
package com.lordenix.android.widgets.PhotoDraweeView;

import android.view.View;

public interface OnPhotoTapListener {

    void onPhotoTap(View view, float x, float y);
}
