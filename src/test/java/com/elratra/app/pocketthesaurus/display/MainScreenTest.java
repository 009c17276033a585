/*
 * End-to-end tests of the main screen, each started through AppDriver so the bundled dictionary is
 * in place. The helpers read whatever fragment sits in R.id.fragment_container after idling the
 * main looper, type into searchView and fire the keyboard's search action, and tap synonym spans
 * directly. The tests cover search and back navigation, spelling suggestions, random words,
 * bookmarks, history milestones with their notifications, speech, printing, sharing, shared text,
 * the trending map with location updates, menu actions, synonym sorting, row rebinding, and the
 * map notification's permission flow. Several depend on words such as happy, big, quick and colour
 * being in the dictionary.
 */
package com.elratra.app.pocketthesaurus.display;

import static com.elratra.app.pocketthesaurus.AppDriver.await;
import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.inputmethod.EditorInfo;
import android.view.textservice.SuggestionsInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;

import app.util.AppUtils;

import io.realm.Realm;

import link.WordClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling first commits pending fragment transactions, so the lookup sees the page the last
     * action opened.
     */
    private static Fragment page(FragmentActivityMain main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fails unless a word page is showing, then returns its heading text.
     */
    private static String heading(FragmentActivityMain main) {
        Fragment page = page(main);
        assertTrue(page instanceof WordDetailFragment);
        return ((TextView) page.requireView().findViewById(R.id.word_heading)).getText().toString();
    }

    /**
     * Fires IME_ACTION_SEARCH on the field as the keyboard would, then idles so the resulting page
     * change is committed.
     */
    private static void search(FragmentActivityMain main, String text) {
        main.searchView.setText(text);
        main.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tap on a word of the first meaning's synonyms: the movement method selects the word's
     * span, then clicks it (Robolectric's text layout gives no real positions to touch).
     */
    private static void tapSynonym(FragmentActivityMain main, String word) {
        RecyclerView meanings = page(main).requireView().findViewById(R.id.word_meanings);
        TextView synonyms = meanings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvSynonymText);
        assertTrue(synonyms.getMovementMethod() instanceof LinkMovementMethod);
        Spannable text = (Spannable) synonyms.getText();
        // indexOf finds the first occurrence of the word. getSpans with a zero-width range at that
        // index returns the spans covering it, and the first one is used.
        int at = text.toString().indexOf(word);
        ClickableSpan span = text.getSpans(at, at, ClickableSpan.class)[0];
        // The span's range is selected before the click, as LinkMovementMethod would leave it
        // after a real touch.
        Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
        span.onClick(synonyms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lookUpOpensWordPagesAndBackReturns() throws Exception {
        FragmentActivityMain main = startMain().get();
        // With no search yet the help page shows, and an unknown word leaves it there.
        assertTrue(page(main) instanceof HelpFragment);

        search(main, "qwertyuiop");
        assertTrue(page(main) instanceof HelpFragment);

        search(main, "big");
        assertEquals("big", heading(main));
        tapSynonym(main, "large");
        assertEquals("large", heading(main));

        // The -ise spelling is searched as typed and gets a page whose heading keeps that
        // spelling.
        search(main, "computerisation");
        assertEquals("computerisation", heading(main));

        // Back walks the page stack in reverse: computerisation to large, then big, then help. One
        // more back press on help finishes the activity.
        main.onBackPressed();
        assertEquals("large", heading(main));
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(page(main) instanceof HelpFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void spellingSuggestionsFromTheDictionaryFillTheDropDown() throws Exception {
        FragmentActivityMain main = startMain().get();
        main.searchView.setText("hapy");
        // Three suggestions are offered, but only two are expected to stay in the adapter, with
        // happy first.
        main.onGetSuggestions(new SuggestionsInfo[]{
                new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_HAS_RECOMMENDED_SUGGESTIONS, new String[]{"happy", "hapyx", "harpy"})});

        assertEquals(2, main.suggestionAdapter.getCount());
        assertEquals("happy", main.suggestionAdapter.getItem(0));
        // Showing the drop-down and selecting row 0 before performCompletion mimics picking a
        // suggestion, and completing it opens that word's page.
        main.searchView.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        main.searchView.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        main.searchView.performCompletion();
        assertEquals("happy", heading(main));
    }

    @Test
    public void randomWordOpensAWordPage() throws Exception {
        FragmentActivityMain main = startMain().get();
        // The word is random, so only a non-empty heading is checked.
        shadowOf(main).clickMenuItem(R.id.action_random);
        assertFalse(heading(main).isEmpty());
    }

    @Test
    public void starBookmarksAndTheBookmarkListOpensTheWord() throws Exception {
        FragmentActivityMain main = startMain().get();
        search(main, "happy");
        // The star stores the word as a RecentSearch row in the default Realm. Pressing it again
        // on the page reopened from the bookmark list deletes that row.
        page(main).requireView().findViewById(R.id.word_bookmark).performClick();
        Realm realm = Realm.getDefaultInstance();
        assertEquals("happy", realm.where(RecentSearch.class).findFirst().getWord());

        shadowOf(main).clickMenuItem(R.id.action_bookmark);
        assertTrue(page(main) instanceof BookmarkFragment);
        ListView list = page(main).requireView().findViewById(R.id.word_list);
        assertEquals(1, list.getCount());
        // The list's print button is pressed, but no outcome of it is asserted before the first
        // item is opened.
        page(main).requireView().findViewById(R.id.word_list_print).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals("happy", heading(main));

        page(main).requireView().findViewById(R.id.word_bookmark).performClick();
        assertEquals(0, realm.where(RecentSearch.class).findAll().size());
        realm.close();
    }

    @Test
    public void historyKeepsEverySearchAndReachesItsMilestones() throws Exception {
        // With pref_atw_final stored as 49, the single search for happy is expected to post
        // notification id 2 titled "See trending words".
        AppUtils.putIntPref(app, "pref_atw_final", 49);
        ActivityController<FragmentActivityMain> controller = startMain();
        FragmentActivityMain main = controller.get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        search(main, "happy");
        assertEquals("See trending words", shadowOf(notifications).getNotification(2).extras.getString("android.title"));

        Realm realm = Realm.getDefaultInstance();
        // The 98 extra WordEntry rows plus the searches for happy and big make the 100 history
        // entries asserted below. Reaching 100 posts the Centurion title under the same id 2,
        // replacing the earlier notification.
        realm.executeTransaction(r -> {
            for (int i = 0; i < 98; i++) {
                r.createObject(WordEntry.class).setWord("word" + i);
            }
        });
        search(main, "big");
        // recreate checks that the word page survives the activity being rebuilt: the heading
        // still reads big.
        main = controller.recreate().get();
        assertEquals("big", heading(main));
        assertEquals(100, realm.where(WordEntry.class).findAll().size());
        realm.close();
        assertEquals("You are a Centurion!", shadowOf(notifications).getNotification(2).extras.getString("android.title"));

        shadowOf(main).clickMenuItem(R.id.action_history);
        assertTrue(page(main) instanceof HistoryFragment);
        ListView list = page(main).requireView().findViewById(R.id.word_list);
        // Item 0 of the history list is the latest search, big.
        list.performItemClick(null, 0, 0);
        assertEquals("big", heading(main));
    }

    @Test
    public void wordPageSpeaksPrintsAndSharesTheWord() throws Exception {
        FragmentActivityMain main = startMain().get();
        search(main, "happy");
        // setTextToSpeech(null) returns the engine the activity holds, and the speak button should
        // pass the heading word to it.
        TextToSpeech speech = main.setTextToSpeech(null);
        assertNotNull(speech);
        page(main).requireView().findViewById(R.id.word_speak).performClick();
        assertEquals("happy", ((ShadowTextToSpeech) org.robolectric.shadow.api.Shadow.extract(speech)).getLastSpokenText());

        page(main).requireView().findViewById(R.id.word_print).performClick();
        page(main).requireView().findViewById(R.id.word_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share button starts a chooser. Its wrapped EXTRA_INTENT carries two lines: the
        // synonym list, then a link whose "link" query parameter points at the word.
        String[] shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertTrue(shared[0].startsWith("Synonyms for happy: happy, blessed"));
        assertEquals("https://links.example/word?word=happy", Uri.parse(shared[1]).getQueryParameter("link"));
    }

    @Test
    public void sharedTextOpensThatWordOnce() throws Exception {
        startMain();
        Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "colour");
        // The shared text opens that word's page. The activity then removes EXTRA_TEXT from its
        // intent, so the same text is not opened again.
        FragmentActivityMain main = Robolectric.buildActivity(FragmentActivityMain.class, shared).setup().get();
        assertEquals("colour", heading(main));
        assertEquals(null, main.getIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trendingMapShowsTheWordsSearchedWithTheirPlaces() throws Exception {
        // Grants location, enables GPS, feeds a fix at 51.5, -0.125 and turns on data collection,
        // so the search below is listed on the map with that place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.125);
        shadowOf(locations).simulateLocation(here);
        AppUtils.putBooleanPref(app, "pref_enable_data_collect", true);
        ActivityController<FragmentActivityMain> controller = startMain();
        FragmentActivityMain main = controller.get();

        // The map is opened before the search and again after it, and the second opening must list
        // happy with its place.
        shadowOf(main).clickMenuItem(R.id.action_map);
        assertTrue(page(main) instanceof MapFragment);
        search(main, "happy");
        shadowOf(main).clickMenuItem(R.id.action_map);
        ListView places = page(main).requireView().findViewById(R.id.map_list);
        // The list fills asynchronously, so await polls it while the looper and background work
        // run.
        await(() -> places.getCount() > 0);
        // Coordinates are shown with four decimals after two spaces: 51.5 becomes "51.5000" and
        // -0.125 becomes "-0.1250".
        assertTrue(places.getAdapter().getItem(0).toString().startsWith("happy  51.5000, -0.1250"));
        // Tearing the activity down must unregister every location listener it added.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void menuSharesAndRatesTheApp() throws Exception {
        FragmentActivityMain main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_share_app);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Rate app opens this app's store page directly, without a chooser.
        shadowOf(main).clickMenuItem(R.id.action_rateapp);
        assertEquals("market://details?id=com.elratra.app.pocketthesaurus", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void sortSwitchOrdersSynonymsAlphabeticallyAndBack() throws Exception {
        FragmentActivityMain main = startMain().get();
        search(main, "quick");
        RecyclerView meanings = page(main).requireView().findViewById(R.id.word_meanings);
        View first = meanings.findViewHolderForAdapterPosition(0).itemView;
        TextView synonyms = first.findViewById(R.id.tvSynonymText);
        Switch sort = first.findViewById(R.id.switchSynonyms);

        // The switch toggles between alphabetical order and the dictionary's own order: fast,
        // quick, speedy versus quick, speedy, fast. It stays checked while the order is
        // alphabetical.
        sort.performClick();
        assertEquals("fast, quick, speedy", synonyms.getText().toString());
        assertTrue(sort.isChecked());
        sort.performClick();
        assertEquals("quick, speedy, fast", synonyms.getText().toString());
        assertFalse(sort.isChecked());
    }

    @Test
    public void recycledRowShowsItsAntonymsAndALongPressWithoutSelectionCopiesNothing() throws Exception {
        FragmentActivityMain main = startMain().get();
        search(main, "happy");
        RecyclerView meanings = page(main).requireView().findViewById(R.id.word_meanings);
        RecyclerView.ViewHolder row = meanings.findViewHolderForAdapterPosition(0);
        TextView antonyms = row.itemView.findViewById(R.id.tvAntonymText);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) meanings.getAdapter();
        // Rebinding the same holder to position 1 and then 0 checks that a reused row resets its
        // antonyms. Meaning 1 has none and hides the view, while meaning 0 shows "unhappy" again.
        adapter.onBindViewHolder(row, 1);
        assertEquals(View.GONE, antonyms.getVisibility());
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, antonyms.getVisibility());
        assertEquals("unhappy", antonyms.getText().toString());

        TextView synonyms = row.itemView.findViewById(R.id.tvSynonymText);
        Spannable text = (Spannable) synonyms.getText();
        // With the selection removed, a long press on the first span is expected to copy nothing,
        // leaving the clipboard without a primary clip.
        Selection.removeSelection(text);
        ((WordClickableSpan) text.getSpans(0, 0, ClickableSpan.class)[0]).onLongClick(synonyms);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }

    @Test
    public void mapNotificationAsksForLocationThenTheMapOpens() throws Exception {
        startMain();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // ACTION_TIME_TICK is the marker action that map notifications use (see AppHelperTest). It
        // makes the activity request both location permissions as soon as it starts.
        Intent fromNotification = new Intent(app, FragmentActivityMain.class).setAction(Intent.ACTION_TIME_TICK);
        FragmentActivityMain main = Robolectric.buildActivity(FragmentActivityMain.class, fromNotification).setup().get();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        assertEquals(location[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(location);
        // Request code 99 with both permissions granted stores isPermissionCalled but does not
        // open the map by itself. The menu item opens it, and the map page hides the search box.
        main.onRequestPermissionsResult(99, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(AppUtils.getBooleanPref(app, "isPermissionCalled", false));
        assertFalse(page(main) instanceof MapFragment);
        shadowOf(main).clickMenuItem(R.id.action_map);
        assertTrue(page(main) instanceof MapFragment);
        assertEquals(View.GONE, main.searchView.getVisibility());
    }
}
