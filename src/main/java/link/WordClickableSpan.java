/*
 * Clickable span with an extra long-press hook, which subclasses must implement alongside onClick.
 */
package link;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable word that also reacts to a long press. The movement method selects the word before
 * either call, so the widget's selection is the word.
 */
public abstract class WordClickableSpan extends ClickableSpan {
    public abstract void onLongClick(View widget);
}
