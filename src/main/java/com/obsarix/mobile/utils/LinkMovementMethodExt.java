/*
 * Set as a TextView's movement method with a Handler and a span class. On each finger lift it
 * finds the character under the touch, and if spans of that class cover it, it posts them to the
 * handler and consumes the event. Any other touch, or a lift over plain text, gets the default
 * link handling.
 */
package com.obsarix.mobile.utils;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A LinkMovementMethod that reports taps instead of following them: a tap over spans of the
 * given class sends the handler a Message with what 100 and the spans found as obj.
 */
public class LinkMovementMethodExt extends LinkMovementMethod {

	private Handler mHandler;
	private Class<?> mSpanClass;

	public LinkMovementMethodExt(Handler handler, Class<?> spanClass) {
		mHandler = handler;
		mSpanClass = spanClass;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Turns the touch position into layout coordinates by removing the padding and adding
			// the scroll, so scrolled text maps to the right line.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			// Finds the line from y, then the character offset nearest x on that line.
			int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			// Gets the spans that cover that offset. Overlapping spans give several, and all of
			// them go in obj.
			Object[] spans = buffer.getSpans(offset, offset, mSpanClass);
			if (spans.length > 0) {
				mHandler.obtainMessage(100, spans).sendToTarget();
				// Consumed so the parent's link click, which would open the URL, does not also
				// run.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
