package com.lordenix.android.widgets.observableScrollView;

/**
 * Colour helper for views that change with the scroll position, handed on to the
 * observablescrollview library.
 */
public class ScrollUtils {

    /**
     * baseColor with its alpha replaced by alpha (0 = transparent, 1 = opaque).
     */
    public static int getColorWithAlpha(float alpha, int baseColor) {
        return com.github.ksoichiro.android.observablescrollview.ScrollUtils.getColorWithAlpha(alpha, baseColor);
    }
}
