/*
 * Shows past searches from Realm, newest first, through BookmarkFragment.showRows, so a tap hands
 * the WordEntry to the activity under "history_fragment". The Realm is held only while the view
 * exists.
 */
package com.elratra.app.pocketthesaurus.display;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.WordEntry;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * The searched words, newest first, with when they were searched; a tap opens one.
 */
public class HistoryFragment extends Fragment {
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_list, container, false);
        realm = Realm.getDefaultInstance();
        RealmResults<WordEntry> history = realm.where(WordEntry.class).sort("timeLong", Sort.DESCENDING).findAll();

        List<String> lines = new ArrayList<>();
        for (WordEntry entry : history) {
            // Example: the word "calm" with time string "today 10:30" is shown as "calm  (today
            // 10:30)".
            lines.add(entry.getWord() + "  (" + entry.getTimestring() + ")");
        }
        BookmarkFragment.showRows(requireActivity(), view, lines, history, "history_fragment");
        // The shared layout carries a print button, which this list hides because it offers no
        // printing.
        view.findViewById(R.id.word_list_print).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
