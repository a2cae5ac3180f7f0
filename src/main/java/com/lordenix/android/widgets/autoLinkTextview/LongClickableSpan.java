/*
 * Extends ClickableSpan with an abstract long-click callback that subclasses must implement.
 */
package com.lordenix.android.widgets.autoLinkTextview;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class LongClickableSpan extends ClickableSpan {

    public abstract void onLongClick(View view);

}
