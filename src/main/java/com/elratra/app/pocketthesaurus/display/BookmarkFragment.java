/*
 * Shows the bookmarks held in Realm as a plain text list. A tap passes the matching RecentSearch
 * to the activity, and print builds HTML from the same results. showRows is shared with
 * HistoryFragment.
 */
package com.elratra.app.pocketthesaurus.display;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.NameValuePair;
import com.elratra.app.pocketthesaurus.model.RecentSearch;

import app.util.AppHelper;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import listener.SearchListener;

/**
 * The bookmarked words, newest first; a tap opens one, print prints the list.
 */
public class BookmarkFragment extends Fragment {
    /**
     * Opened for each view and closed in onDestroyView, because the query results and the print
     * handler read through it while the list is shown.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_list, container, false);
        Activity activity = requireActivity();
        realm = Realm.getDefaultInstance();
        RealmResults<RecentSearch> bookmarks = realm.where(RecentSearch.class).sort("timeLong", Sort.DESCENDING).findAll();

        List<String> words = new ArrayList<>();
        // Labels follow the order of the results, so list position i maps to bookmarks.get(i).
        for (RecentSearch bookmark : bookmarks) {
            words.add(bookmark.getWord());
        }
        showRows(activity, view, words, bookmarks, "bookmark_fragment");
        view.findViewById(R.id.word_list_print).setOnClickListener(v -> AppHelper.printHtml(activity, AppHelper.buildWordListHtml(bookmarks)));
        return view;
    }

    /**
     * Lists the rows by their labels; a tap hands the row to the activity under the given name.
     */
    static void showRows(Activity activity, View view, List<String> labels, List<?> rows, String name) {
        ListView listView = view.findViewById(R.id.word_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, labels));
        // The activity must implement SearchListener, or a tap throws ClassCastException; labels
        // and rows must share order and length for rows.get(position) to match the tapped row.
        listView.setOnItemClickListener((parent, item, position, id) ->
                ((SearchListener) activity).onSearch(new NameValuePair(name, rows.get(position))));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
