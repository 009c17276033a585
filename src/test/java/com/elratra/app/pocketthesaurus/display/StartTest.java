/*
 * Checks the start paths through the splash screen: a first install copies the packaged dictionary
 * into the files directory, upgrades from older dictionary versions carry the user's history and
 * bookmarks over, and view links open the main screen with their word. Each test starts
 * ActivitySplash and then waits through awaitStartedActivity for the activity it launches, and the
 * later assertions rely on the copy or upgrade being done by then. Old installs are set up by
 * writing rows into a Realm with the older version's configuration and setting the version
 * preferences.
 */
package com.elratra.app.pocketthesaurus.display;

import static com.elratra.app.pocketthesaurus.AppDriver.awaitStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.elratra.app.pocketthesaurus.model.LegacyWordEntry;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;

import app.util.AppUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartCopiesTheDictionaryAndOpensTheMainScreen() throws Exception {
        // No preferences are set beforehand, so this counts as a first start.
        Robolectric.buildActivity(ActivitySplash.class).setup();

        Intent main = awaitStartedActivity();
        assertEquals(FragmentActivityMain.class.getName(), main.getComponent().getClassName());
        // After the copy the version must read 6 and the copied flag must be set. The file-size
        // check only shows that a large file arrived, not what is in it.
        assertEquals(6, AppUtils.getIntPref(app, "database_version"));
        assertTrue(AppUtils.getBooleanPref(app, "isDataCopied", false));
        assertTrue(new File(app.getFilesDir(), "dictionary.realm").length() > 1_000_000);
    }

    /**
     * Writes an older app's dictionary file with its user data, as that version left it.
     */
    private void oldInstall(int version, Class<? extends RealmObject> type, String json) {
        // Setting both preferences marks the install as an older version that already copied its
        // data, not as a first start.
        AppUtils.putIntPref(app, "database_version", version);
        AppUtils.putBooleanPref(app, "isDataCopied", true);
        Realm old = Realm.getInstance(AppUtils.createRealmConfig(version));
        old.beginTransaction();
        // createAllFromJson makes one row per JSON object, so the caller's array decides which
        // rows exist.
        old.createAllFromJson(type, json);
        old.commitTransaction();
        old.close();
        AppUtils.applyRealmVersion(app);
    }

    /**
     * Sorting by timeLong keeps the fixtures in their given order, for example happy (1) before
     * big (2). Any type that is not WordEntry is cast to RecentSearch.
     */
    private List<String> words(Realm realm, Class<? extends RealmObject> type) {
        return realm.where(type).sort("timeLong").findAll().stream()
                .map(row -> row instanceof WordEntry ? ((WordEntry) row).getWord() : ((RecentSearch) row).getWord())
                .collect(Collectors.toList());
    }

    @Test
    public void upgradeKeepsHistoryAndBookmarksAcrossTheNewDictionary() throws Exception {
        // The version-3 file gets two history rows through oldInstall and then a bookmark row
        // added to the same file.
        oldInstall(3, WordEntry.class, "[{\"word\":\"happy\",\"timeLong\":1},{\"word\":\"big\",\"timeLong\":2}]");
        Realm old = Realm.getInstance(AppUtils.createRealmConfig(3));
        old.beginTransaction();
        old.createAllFromJson(RecentSearch.class, "[{\"word\":\"colour\",\"timeLong\":3}]");
        old.commitTransaction();
        old.close();

        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertNotNull(awaitStartedActivity());

        Realm realm = Realm.getDefaultInstance();
        // The rows must keep their words and order, and the new dictionary must be in place with
        // its full WordGroup count and version 6.
        assertEquals(List.of("happy", "big"), words(realm, WordEntry.class));
        assertEquals(List.of("colour"), words(realm, RecentSearch.class));
        assertEquals(93135, realm.where(WordGroup.class).findAll().size());
        assertEquals(6, AppUtils.getIntPref(app, "database_version"));
        realm.close();
    }

    @Test
    public void upgradeBelowVersionThreeTurnsFlaggedLegacyEntriesIntoBookmarks() throws Exception {
        // Below version 3 the rows are LegacyWordEntry with a string bookmark flag. The bookmarks
        // afterwards must be exactly happy, the row flagged 1; sad, flagged 0, does not appear
        // among them.
        oldInstall(2, LegacyWordEntry.class, "[{\"word\":\"happy\",\"bookmark\":\"1\",\"timeLong\":1},"
                + "{\"word\":\"sad\",\"bookmark\":\"0\",\"timeLong\":2}]");

        Robolectric.buildActivity(ActivitySplash.class).setup();
        assertNotNull(awaitStartedActivity());

        Realm realm = Realm.getDefaultInstance();
        assertEquals(List.of("happy"), words(realm, RecentSearch.class));
        realm.close();
    }

    @Test
    public void appLinksOpenTheMainScreenWithTheirWord() throws Exception {
        // The dictionary is marked as version 6, the value a completed copy ends with, before the
        // links are followed.
        AppUtils.putIntPref(app, "database_version", 6);
        // Three link shapes, with the word as a query parameter or as a path segment, must each
        // reach the main screen as ACTION_SEND carrying the word in EXTRA_TEXT.
        for (String link : new String[]{"https://links.example/word?word=happy", "https://links.example/word/happy",
                "https://links.example/pt?word=happy"}) {
            Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();

            Intent main = awaitStartedActivity();
            assertEquals(FragmentActivityMain.class.getName(), main.getComponent().getClassName());
            assertEquals(Intent.ACTION_SEND, main.getAction());
            assertEquals("happy", main.getStringExtra(Intent.EXTRA_TEXT));
        }
        // Links with no word, or an empty one, must still open the main screen, and the splash
        // finishes in both cases.
        for (String link : new String[]{"https://links.example/word", "https://links.example/pt?word="}) {
            ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertEquals(FragmentActivityMain.class.getName(), awaitStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }
}
