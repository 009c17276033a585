/*
 * Text watcher for the search box that acts only after each change, reading the activity's spell
 * checker session directly.
 */
package com.elratra.app.pocketthesaurus.display;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.textservice.TextInfo;

/**
 * Asks the spell checker about the typed text; its suggestions come back to the main screen's
 * onGetSuggestions.
 */
public class SearchTextWatcher implements TextWatcher {
    private final FragmentActivityMain activity;

    public SearchTextWatcher(FragmentActivityMain activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Skips the request while there is no session or the trimmed text is under two characters;
        // e.g. " a " trims to "a" and is ignored.
        if (activity.spellCheckerSession != null && text.toString().trim().length() >= 2) {
            // Asks for at most five suggestions for the trimmed text.
            activity.spellCheckerSession.getSuggestions(new TextInfo(text.toString().trim()), 5);
        }
    }
}
