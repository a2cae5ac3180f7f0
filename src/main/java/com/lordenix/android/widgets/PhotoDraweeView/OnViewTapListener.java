/*
 * Declares the callback reporting a tap on a view with its coordinates.
 */
package com.lordenix.android.widgets.PhotoDraweeView;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
