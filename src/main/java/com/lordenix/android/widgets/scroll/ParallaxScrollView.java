/*
 * Acts on the first child of the ScrollView's content group and shifts it on every scroll change.
 * Content that is not a ViewGroup, or has no children, is left alone.
 */
package com.lordenix.android.widgets.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose topmost content view moves at half the scroll speed, so it slides away
 * behind the content below it.
 */
public class ParallaxScrollView extends ScrollView {

    private static final float PARALLAX_FACTOR = 0.5f;

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        if (content.getChildCount() > 0) {
            View top = content.getChildAt(0);
            // Negative offsets from overscroll are clamped to zero. Scrolled 200 pixels, the view
            // is shifted down 100, so on screen it rises only 100.
            top.setTranslationY(Math.max(t, 0) * PARALLAX_FACTOR);
        }
    }
}
