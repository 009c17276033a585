/*
 * Builds the word page from the argument "word_details". onCreate opens a Realm, loads the
 * meanings and decodes the first meaning's synonyms once. onCreateView then binds the meanings to
 * a RecyclerView and wires the bookmark, speak, print and share controls. Only a fresh creation,
 * not one restored from saved state, may save history or upload the location, and each is gated by
 * its own preference. The Realm lives from onCreate to onDestroy, so it spans every view the
 * fragment builds.
 */
package com.elratra.app.pocketthesaurus.display;

import android.app.Activity;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.adapter.ThesaurusWordAdapter;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.NameValuePair;

import app.util.AppHelper;
import app.util.AppUtils;
import app.util.MapDataUploader;
import app.util.TextDecoder;

import io.realm.Realm;

import java.util.List;

import listener.SearchListener;

/**
 * The word page: the meanings of the word in "word_details" with their types, synonyms and
 * antonyms, its bookmark star, and speak, print and share. Opening it records the search; a page
 * made again from saved state does not.
 */
public class WordDetailFragment extends Fragment {
    /**
     * Opened in onCreate and closed in onDestroy, so it stays open while the view is torn down and
     * rebuilt.
     */
    private Realm realm;
    private String word;
    private List<CompressedWordEntry> meanings;
    private String synonyms;
    private ThesaurusWordAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = requireActivity();
        realm = Realm.getDefaultInstance();
        word = requireArguments().getString("word_details");
        meanings = AppHelper.findMeanings(realm, word, true);
        // Reads only the first meaning, so findMeanings must return at least one entry or get(0)
        // throws; any nonzero compressed flag is decoded as mode 1, e.g. a flag of 2 becomes 1.
        synonyms = new TextDecoder().decode(meanings.get(0).getSynonymBytes(), meanings.get(0).getSynonymCompressed() == 0 ? 0 : 1);

        // A recreated fragment stops here, so restoring after rotation does not record the search
        // twice.
        if (savedInstanceState != null)
            return;
        // When the preferences were never set, history saving defaults to on and location upload
        // defaults to off.
        if (AppUtils.getBooleanPref(activity, "pref_enable_history", true)) {
            AppHelper.saveSearchHistory(activity, realm, word);
        }
        if (AppUtils.getBooleanPref(activity, "pref_enable_data_collect", false)) {
            MapDataUploader.uploadLocation(activity, word);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_word_detail, container, false);
        Activity activity = requireActivity();

        ((TextView) view.findViewById(R.id.word_heading)).setText(word);
        // Each of the two boolean arrays is new, all false, with one slot per meaning.
        adapter = new ThesaurusWordAdapter(activity, meanings, false, new boolean[meanings.size()], new boolean[meanings.size()]);
        RecyclerView recyclerView = view.findViewById(R.id.word_meanings);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        AppHelper.setupBookmarkButton(activity, realm, view.findViewById(R.id.word_bookmark), word, synonyms, false);
        TextToSpeech speech = textToSpeech();
        view.findViewById(R.id.word_speak).setOnClickListener(v -> AppUtils.speakText(word, speech));
        view.findViewById(R.id.word_print).setOnClickListener(v -> AppHelper.printHtml(activity, AppHelper.buildDefinitionHtml(word, meanings)));
        view.findViewById(R.id.word_share).setOnClickListener(v -> AppUtils.shareSynonymLink(activity, word, "Synonyms for " + word + ": " + synonyms));

        ((SearchListener) activity).onSearch(new NameValuePair("setSearchView", word));
        return view;
    }

    /**
     * The activity keeps the first TextToSpeech it is given and shuts it down when it goes. It is
     * made when the page opens, so that the engine is bound before the first tap.
     */
    private TextToSpeech textToSpeech() {
        FragmentActivityMain activity = (FragmentActivityMain) requireActivity();
        // Passing null reads back the engine the activity already holds; a new engine with an
        // empty init listener is made only when there is none.
        TextToSpeech speech = activity.setTextToSpeech(null);
        return speech != null ? speech : activity.setTextToSpeech(new TextToSpeech(activity, status -> { }));
    }

    /**
     * Binds the meanings again, so that they take the font size now set.
     */
    public void updateFont() {
        // Call only while the view exists, because adapter is set in onCreateView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
