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
import com.elratra.app.pocketthesaurus.model.WordEntry;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import listener.SearchListener;

/**
 * The searched words, newest first, with when they were searched; a tap opens one.
 */
public class HistoryFragment extends Fragment {
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_list, container, false);
        Activity activity = requireActivity();
        realm = Realm.getDefaultInstance();
        RealmResults<WordEntry> history = realm.where(WordEntry.class).sort("timeLong", Sort.DESCENDING).findAll();

        List<String> lines = new ArrayList<>();
        for (WordEntry entry : history) {
            lines.add(entry.getWord() + "  (" + entry.getTimestring() + ")");
        }
        ListView listView = view.findViewById(R.id.word_list);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, lines));
        listView.setOnItemClickListener((parent, item, position, id) ->
                ((SearchListener) activity).onSearch(new NameValuePair("history_fragment", history.get(position))));
        view.findViewById(R.id.word_list_print).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
