package com.lordenix.android.widgets.autoLinkTextview;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * Link movement that also knows long presses. A press held on a {@link LongClickableSpan} for
 * the long-press time calls its onLongClick and tags the TextView, so the click that the
 * following release produces is swallowed by the span instead of opening the link.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    private Runnable mLongPress;

    @Override
    public boolean onTouchEvent(final TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelLongPress(widget);
            final LongClickableSpan span = findSpan(widget, buffer, event);
            if (span != null) {
                mLongPress = new Runnable() {
                    @Override
                    public void run() {
                        mLongPress = null;
                        widget.setTag(Boolean.TRUE);
                        span.onLongClick(widget);
                    }
                };
                widget.postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            cancelLongPress(widget);
            // A long press released away from any link leaves no click to swallow.
            if (action == MotionEvent.ACTION_CANCEL || findSpan(widget, buffer, event) == null) {
                widget.setTag(null);
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private void cancelLongPress(TextView widget) {
        if (mLongPress != null) {
            widget.removeCallbacks(mLongPress);
            mLongPress = null;
        }
    }

    private LongClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        LongClickableSpan[] spans = buffer.getSpans(off, off, LongClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
