/*
 * Fills a drop-down with the words of the given word groups, in their order, and replaces the
 * usual prefix filter with one that keeps every item.
 */
package com.elratra.app.pocketthesaurus.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.elratra.app.pocketthesaurus.model.WordGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The search box's drop-down: the dictionary words that the spell checker suggested. They are
 * already matched to the typed text, so filtering keeps them all.
 */
public class SuggestionAdapter extends ArrayAdapter<String> {

    public SuggestionAdapter(Context context, List<WordGroup> wordGroups) {
        super(context, android.R.layout.simple_dropdown_item_1line, words(wordGroups));
    }

    /**
     * Copies each group's word into a new list; duplicate words stay duplicated, and an empty list
     * gives an empty drop-down.
     */
    private static List<String> words(List<WordGroup> wordGroups) {
        List<String> words = new ArrayList<>();
        for (WordGroup wordGroup : wordGroups) {
            words.add(wordGroup.getWord());
        }
        return words;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Reports the current count without removing anything; the constraint is ignored,
                // so typing never narrows the list.
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Redraws with the unchanged items, so the drop-down shows them again after each
                // keystroke.
                notifyDataSetChanged();
            }
        };
    }
}
