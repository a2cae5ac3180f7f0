package com.lordenix.android.widgets.circualreveal;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * The card of each login step, revealed in a circle over the previous one.
 */
public class CardViewPlus extends CardView {

    public CardViewPlus(Context context) {
        super(context);
    }

    public CardViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
