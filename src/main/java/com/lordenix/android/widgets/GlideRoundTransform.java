package com.lordenix.android.widgets;

import android.content.Context;

/**
 * Rounded corners given in dp: the same transformation as RoundedCornersTransformation, with no
 * margin.
 */
public class GlideRoundTransform extends RoundedCornersTransformation {

    public GlideRoundTransform(Context context, int dp) {
        super(context, Math.round(dp * context.getResources().getDisplayMetrics().density), 0);
    }
}
