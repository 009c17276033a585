/*
 * Hands out one shared movement method per LinkMode, created lazily under a class lock. The method
 * extends LinkMovementMethod and intercepts only a finger lift that comes at least the long-press
 * timeout after the touch-down. It finds the character under the finger and, if a
 * WordClickableSpan covers it, selects that span and calls onLongClick. Every other event,
 * including short taps, goes to LinkMovementMethod.
 */
package link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Movement methods for text with WordClickableSpans: a tap selects the word and clicks it, a touch
 * held past the long-press timeout selects it and long-clicks it. One instance per mode.
 */
public class MovementMethods {
    private static final Map<LinkMode, MovementMethod> METHODS = new EnumMap<>(LinkMode.class);

    public static synchronized MovementMethod create(LinkMode mode) {
        MovementMethod method = METHODS.get(mode);
        if (method == null) {
            // Both modes get the same class, each with its own instance.
            method = new WordMovementMethod();
            METHODS.put(mode, method);
        }
        return method;
    }

    private static class WordMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                // Converts the touch point to layout coordinates by removing padding and adding
                // the scroll; e.g. x 120 with left padding 16 and no scroll gives 104.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                WordClickableSpan[] words = buffer.getSpans(offset, offset, WordClickableSpan.class);
                if (words.length != 0) {
                    Selection.setSelection(buffer, buffer.getSpanStart(words[0]), buffer.getSpanEnd(words[0]));
                    words[0].onLongClick(widget);
                    // Consumes the lift so the base class does not also fire a normal click.
                    return true;
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
}
