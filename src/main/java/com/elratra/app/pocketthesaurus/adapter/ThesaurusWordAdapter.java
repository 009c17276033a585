/*
 * Shows thesaurus entries as cards, each with a word type, a decoded meaning and synonym and
 * antonym lists whose words can be tapped one by one. onBindViewHolder decodes each entry's byte
 * fields through TextDecoder, scales text by the font preference and passes the lists to
 * bindWordList. bindWordList optionally sorts a list, then hands it to setClickableText, which
 * covers each comma-separated word with its own span. A tap on a word either copies it to the
 * clipboard or sends it as a new search to the hosting context, depending on copyOnClick. Each
 * row's expanded state lives in two boolean arrays shared with the caller and is flipped by the
 * row's switches.
 */
package com.elratra.app.pocketthesaurus.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.NameValuePair;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.ClipKeys;
import app.util.AppUtils;
import app.util.TextDecoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import listener.SearchListener;
import link.LinkMode;
import link.MovementMethods;
import link.WordClickableSpan;

public class ThesaurusWordAdapter extends RecyclerView.Adapter<ViewHolder> {
    private final ClipboardManager clipboardManager;
    /**
     * When true, a tap copies the tapped word and long presses do nothing; when false, a tap
     * starts a search and a long press copies the selection. Theme colours are applied during
     * binding only when this is true.
     */
    private final boolean copyOnClick;
    TextDecoder textDecoder = new TextDecoder();
    private Context context;
    private List<CompressedWordEntry> words;
    /**
     * Indexed by adapter position, so both arrays need at least getItemCount() entries; the
     * adapter writes into the caller's arrays, so the caller sees every toggle.
     */
    private boolean[] synonymExpanded;
    private boolean[] antonymExpanded;

    public ThesaurusWordAdapter(Context context, List<CompressedWordEntry> words, boolean copyOnClick, boolean[] synonymExpanded, boolean[] antonymExpanded) {
        this.context = context;
        this.copyOnClick = copyOnClick;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.words = words;
        this.synonymExpanded = synonymExpanded;
        this.antonymExpanded = antonymExpanded;
    }

    /**
     * Searches again from one past each hit, so overlapping matches count too; for "a, b, c" and
     * ", " it returns [1, 4], and with no match the array is empty.
     */
    private static Integer[] indicesOf(String text, String searchTerm) {
        int index = text.indexOf(searchTerm, 0);
        List<Integer> indices = new ArrayList<>();
        while (index != -1) {
            indices.add(index);
            index = text.indexOf(searchTerm, index + 1);
        }
        return indices.toArray(new Integer[indices.size()]);
    }

    /**
     * Each word needs its own span object, because setSpan with an object already attached moves
     * it instead of adding another.
     */
    private ClickableSpan createWordSpan() {
        return new WordClickableSpan() {

            @Override
            public void onLongClick(View v) {
                // Long presses copy only when taps search. The copy runs in a later main-thread
                // message, and a selection range that fails the substring is recorded to
                // Crashlytics instead of crashing.
                if (!copyOnClick)
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            copySelection(v);
                        } catch (StringIndexOutOfBoundsException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
            }

            @Override
            public void onClick(View widget) {
                TextView tv = (TextView) widget;
                // The word comes from the TextView's current selection, not from the span's own
                // range.
                String selection = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                if (copyOnClick) {
                    if (!selection.isEmpty()) {
                        tv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                        ClipData clip = ClipData.newPlainText(ClipKeys.clipDataKey, selection.trim());
                        clipboardManager.setPrimaryClip(clip);
                        Toast.makeText(context, selection.trim() + " is copied to clipboard", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The search path passes the selection untrimmed under the name
                    // "thesaurus_fragment"; the context must implement SearchListener or the cast
                    // throws ClassCastException.
                    NameValuePair message = new NameValuePair();
                    message.setName("thesaurus_fragment");
                    message.setValue(selection);
                    ((SearchListener) context).onSearch(message);
                }

                Log.d("tapped on:", selection);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);// set to false to remove underline
            }
        };
    }

    private void setClickableText(TextView textView, String source_text) {
        // Before the movement method: making text selectable installs its own movement method.
        textView.setTextIsSelectable(true);//for whole text copy
        textView.setMovementMethod(MovementMethods.create(LinkMode.FRAGMENT));
        textView.setText(source_text, TextView.BufferType.SPANNABLE);
        // BufferType.SPANNABLE makes getText return a Spannable, so spans can be added in place.
        Spannable spans = (Spannable) textView.getText();
        Integer[] indexes = indicesOf(textView.getText().toString(), ", ");
        int start = 0;
        // Runs one step past the last separator so the text after the final ", " also gets a span,
        // and with no separator one span covers everything. For "cat, dog" the separators are [3],
        // giving spans [0,3) and [4,8), the second starting at the space because start skips only
        // the comma.
        for (int i = 0; i <= indexes.length; i++) {
            ClickableSpan clickSpan = createWordSpan();
            int end = (i < indexes.length ? indexes[i] : spans.length());
            spans.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
        }
    }

    private void onSynonymToggle(int position, ViewHolder holder, View view) {
        // The flag flips before rebinding, so the list is redrawn in its new order and the switch
        // is set to match.
        synonymExpanded[position] = !synonymExpanded[position];
        bindWordList(((RecyclerViewHolders) holder).mSynonymText, textDecoder.decode(
                words.get(position).getSynonymBytes(),
                words.get(position).getSynonymCompressed() == 0 ? 0 : 1), synonymExpanded[position], ((RecyclerViewHolders) holder).mSwitchSynonyms);
    }

    private void onAntonymToggle(int position, ViewHolder holder, View view) {
        antonymExpanded[position] = !antonymExpanded[position];
        // The flag flips even for an entry with no antonyms; the text is rebound only when antonym
        // bytes exist.
        if (words.get(position).getAntonymBytes() != null) {
            bindWordList(((RecyclerViewHolders) holder).mAntonymText, textDecoder.decode(
                    words.get(position).getAntonymBytes(),
                    words.get(position).getAntonymCompressed() == 0 ? 0 : 1), antonymExpanded[position], ((RecyclerViewHolders) holder).mSwitchAntonyms);
        }
    }

    /**
     * Same steps as a tap in copy mode: an empty selection does nothing, and the clip and toast
     * use the trimmed text.
     */
    private void copySelection(View v) {
        TextView tv = (TextView) v;
        String selection = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
        if (!selection.isEmpty()) {
            tv.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            ClipData clip = ClipData.newPlainText(ClipKeys.clipDataKey, selection.trim());
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(context, selection.trim() + " is copied to clipboard", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When expanded, the list is split on commas with any surrounding whitespace, sorted
     * case-insensitively and rejoined with ", ", so "pear , Apple,fig" becomes "Apple, fig, pear".
     * Otherwise the decoded text is shown as it is. In both cases the switch is set to the expand
     * state.
     */
    private void bindWordList(TextView textView, String words, boolean expand, Switch sw) {
        if (expand) {
            List<String> list = Arrays.asList(words.split("\\s*,\\s*"));
            Collections.sort(list, String::compareToIgnoreCase);
            words = TextUtils.join(", ", list);
        }
        // For blank text setClickableText is skipped, so this plain set is what replaces the
        // previous row's words on a recycled view.
        textView.setText(words);
        if (!words.trim().isEmpty()) {
            setClickableText(textView, words);
        }
        sw.setChecked(expand);
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The preference is a scale factor stored as a string, defaulting to "1". Any value above
        // 1.25 falls back to 1, so "1.5" renders at the base size while "1.25" is kept. Each text
        // size below is its dimension in pixels times this factor.
        float font_pref = Float.parseFloat(AppUtils.getStringPrefOrDefault(context, "pref_font", "1"));
        if (font_pref > 1.25) font_pref = 1f;


        ((RecyclerViewHolders) holder).mType.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_type) * font_pref);
        ((RecyclerViewHolders) holder).mMeaning.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_meaning) * font_pref);
        ((RecyclerViewHolders) holder).mSynonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_title) * font_pref);
        ((RecyclerViewHolders) holder).mSynonymText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_synonym) * font_pref);
        ((RecyclerViewHolders) holder).mAntonym.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_title) * font_pref);
        ((RecyclerViewHolders) holder).mAntonymText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.word_synonym) * font_pref);

        ((RecyclerViewHolders) holder).mType.setText(AppUtils.getWordTypeName(words.get(position).getType()));
        ((RecyclerViewHolders) holder).mMeaning.setText(textDecoder.decode(
                words.get(position).getMeaningBytes(),
                words.get(position).getMeaningCompressed() == 0 ? 0 : 1));

        // Every nonzero stored compressed flag is passed to the decoder as 1.
        bindWordList(((RecyclerViewHolders) holder).mSynonymText, textDecoder.decode(
                words.get(position).getSynonymBytes(),
                words.get(position).getSynonymCompressed() == 0 ? 0 : 1), synonymExpanded[position], ((RecyclerViewHolders) holder).mSwitchSynonyms);

        // Without antonym bytes nothing is decoded; the antonym views are hidden further down and
        // keep whatever text they had.
        if (words.get(position).getAntonymBytes() != null) {
            bindWordList(((RecyclerViewHolders) holder).mAntonymText, textDecoder.decode(
                    words.get(position).getAntonymBytes(),
                    words.get(position).getAntonymCompressed() == 0 ? 0 : 1), antonymExpanded[position], ((RecyclerViewHolders) holder).mSwitchAntonyms);
        }
        ((RecyclerViewHolders) holder).mSwitchSynonyms.setOnClickListener(view -> onSynonymToggle(position, holder, view));
        ((RecyclerViewHolders) holder).mSwitchAntonyms.setOnClickListener(view -> onAntonymToggle(position, holder, view));

        // Colours are set only in copy mode. With the pref_theme preference true, the list text is
        // white on the secondaryDarkColor card. Otherwise the list text, card, meaning and headers
        // all get explicit colours.
        if (copyOnClick) {
            if (AppUtils.getBooleanPref(context, "pref_theme", false)) {
                ((RecyclerViewHolders) holder).mSynonymText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                ((RecyclerViewHolders) holder).mAntonymText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                ((RecyclerViewHolders) holder).cardSynonym.setCardBackgroundColor(ContextCompat.getColor(context, R.color.secondaryDarkColor));
            } else {
                ((RecyclerViewHolders) holder).mSynonymText.setTextColor(ContextCompat.getColor(context, R.color.card_synonyms_text_color));
                ((RecyclerViewHolders) holder).mAntonymText.setTextColor(ContextCompat.getColor(context, R.color.card_synonyms_text_color));
                ((RecyclerViewHolders) holder).cardSynonym.setCardBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
                ((RecyclerViewHolders) holder).mMeaning.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
                ((RecyclerViewHolders) holder).mSynonym.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
                ((RecyclerViewHolders) holder).mAntonym.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));
            }
        }
        // Entries with no antonym bytes hide the antonym header, text and switch; others show them,
        // also on a recycled row.
        if (words.get(position).getAntonymBytes() == null) {
            ((RecyclerViewHolders) holder).mAntonymText.setVisibility(View.GONE);
            ((RecyclerViewHolders) holder).mAntonym.setVisibility(View.GONE);
            ((RecyclerViewHolders) holder).mSwitchAntonyms.setVisibility(View.GONE);
        } else {
            ((RecyclerViewHolders) holder).mAntonymText.setVisibility(View.VISIBLE);
            ((RecyclerViewHolders) holder).mAntonym.setVisibility(View.VISIBLE);
            ((RecyclerViewHolders) holder).mSwitchAntonyms.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_thesaurus_word, parent, false);
        return new RecyclerViewHolders(layoutView);
    }

    /**
     * Fields are filled by ButterKnife.bind through the generated binding class and must not be
     * read before the constructor finishes.
     */
    static class RecyclerViewHolders extends ViewHolder implements View.OnClickListener {

        @BindView(R.id.txtMeaning)
        TextView mMeaning;
        @BindView(R.id.tvType)
        TextView mType;
        @BindView(R.id.tvSynonym)
        TextView mSynonym;
        @BindView(R.id.tvSynonymText)
        TextView mSynonymText;
        @BindView(R.id.tvAntonym)
        TextView mAntonym;
        @BindView(R.id.tvAntonymText)
        TextView mAntonymText;
        @BindView(R.id.cardSynonym)
        CardView cardSynonym;
        @BindView(R.id.switchSynonyms)
        Switch mSwitchSynonyms;
        @BindView(R.id.switchAntonyms)
        Switch mSwitchAntonyms;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onClick(View view) {
        }
    }
}
