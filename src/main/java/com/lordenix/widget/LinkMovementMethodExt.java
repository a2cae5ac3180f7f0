/*
 * Lets a handler receive taps on spans of one class. Only a finger-up event is examined. The touch
 * point is turned into a text offset, and if spans of the configured class cover it, they are
 * wrapped in a MessageSpan, sent to the handler, and the event is consumed. Any other case falls
 * back to the default link handling. Each getInstance call builds a new instance holding its own
 * handler and span class.
 */
package com.lordenix.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A link movement that does not open tapped spans of the given class but posts them to a
 * handler: message what 200, obj a {@link MessageSpan} whose obj is the span array.
 */
public class LinkMovementMethodExt extends LinkMovementMethod {

	public static final int WHAT_SPAN_CLICK = 200;

	private final Handler handler;
	private final Class<?> spanClass;

	private LinkMovementMethodExt(Handler handler, Class<?> spanClass) {
		this.handler = handler;
		this.spanClass = spanClass;
	}

	public static LinkMovementMethodExt getInstance(Handler handler, Class<?> spanClass) {
		return new LinkMovementMethodExt(handler, spanClass);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		// Down and move events keep the default handling; only the release is examined.
		if (event.getAction() != MotionEvent.ACTION_UP) {
			return super.onTouchEvent(widget, buffer, event);
		}
		// Converts view coordinates to layout coordinates by removing padding and adding scroll. A
		// tap at x=50 with 10 px left padding and no scroll gives x=40.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		// The zero-width range returns the spans of the class that cover the tapped character.
		Object[] spans = buffer.getSpans(offset, offset, spanClass);
		if (spans.length == 0) {
			return super.onTouchEvent(widget, buffer, event);
		}
		MessageSpan messageSpan = new MessageSpan();
		messageSpan.setObj(spans);
		Message message = handler.obtainMessage(WHAT_SPAN_CLICK, messageSpan);
		handler.sendMessage(message);
		// Consuming the release keeps super from running these spans' own click handling.
		return true;
	}
}
