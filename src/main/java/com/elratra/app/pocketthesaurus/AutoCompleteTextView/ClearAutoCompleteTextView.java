/*
 * An auto-complete field with no behaviour of its own; only the two-argument constructor used by
 * layout inflation is provided.
 */
package com.elratra.app.pocketthesaurus.AutoCompleteTextView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The search box of the main screen.
 */
public class ClearAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public ClearAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
