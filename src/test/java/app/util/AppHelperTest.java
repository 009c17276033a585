/*
 * Checks AppHelper and MapDataUploader under Robolectric: which intent a posted notification opens
 * for each ActionSource, how definition HTML is built from CompressedWordEntry meanings, how a
 * location permission that was already asked for leads to the app's settings screen, and which
 * words a map upload keeps. All tests share one Application and its NotificationManager. The
 * permission test starts the main screen through AppDriver first, because the dialog it checks is
 * shown on that activity.
 */
package app.util;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.DataMapModel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Posts a notification with id 5 and returns the last intent saved in its content
     * PendingIntent, so if several intents are saved the final one is what gets checked. It also
     * asserts that cancelable maps to a cleared FLAG_ONGOING_EVENT and non-cancelable to a set
     * one.
     */
    private Intent opens(ActionSource from, String action, boolean cancelable) {
        AppHelper.showNotification(app, FragmentActivityMain.class, 5, "Title", "Text", cancelable, from, action, null);
        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals(cancelable, (notification.flags & Notification.FLAG_ONGOING_EVENT) == 0);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void notificationsOpenWhatTheirSourceAsks() {
        Intent word = opens(ActionSource.WORD, "happy", true);
        assertEquals(Intent.ACTION_SEND, word.getAction());
        assertEquals("happy", word.getStringExtra(Intent.EXTRA_TEXT));
        // APP_STORE ignores the action string and targets this app's own store page, while
        // OTHER_APP_STORE uses the action string as the package id of the page to open.
        assertEquals("market://details?id=com.elratra.app.pocketthesaurus", opens(ActionSource.APP_STORE, "", true).getDataString());
        assertEquals("market://details?id=com.example.words", opens(ActionSource.OTHER_APP_STORE, "com.example.words", true).getDataString());
        // MAP notifications are the only non-cancelable case here. They reopen
        // FragmentActivityMain with ACTION_TIME_TICK as a marker action, which MainScreenTest's
        // map-notification test sends by hand.
        Intent map = opens(ActionSource.MAP, "", false);
        assertEquals(Intent.ACTION_TIME_TICK, map.getAction());
        assertEquals(FragmentActivityMain.class.getName(), map.getComponent().getClassName());
        // A null action still yields an APP_STORE intent, just one with no action set.
        assertEquals(null, opens(ActionSource.APP_STORE, null, true).getAction());
    }

    @Test
    public void definitionHtmlDecodesEachMeaningAndAddsAntonymsOnlyWhereThereAreSome() {
        // Two meanings of the same word. Type 2 is expected to render as "adjective" and type 1 as
        // "adverb", and only the first carries antonym bytes.
        CompressedWordEntry plain = new CompressedWordEntry();
        plain.setType((byte) 2);
        plain.setMeaningBytes("of great size".getBytes(StandardCharsets.UTF_8));
        plain.setSynonymBytes("large, big".getBytes(StandardCharsets.UTF_8));
        plain.setAntonymBytes("small".getBytes(StandardCharsets.UTF_8));
        CompressedWordEntry noAntonyms = new CompressedWordEntry();
        noAntonyms.setType((byte) 1);
        noAntonyms.setMeaningBytes("on a grand scale".getBytes(StandardCharsets.UTF_8));
        noAntonyms.setSynonymBytes("big".getBytes(StandardCharsets.UTF_8));

        String html = AppHelper.buildDefinitionHtml("big", List.of(plain, noAntonyms));
        assertTrue(html.contains("of great size") && html.contains("adjective") && html.contains("large, big"));
        assertTrue(html.contains("on a grand scale") && html.contains("adverb"));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences even at the string's end. Exactly one means the meaning without
        // antonym bytes gets no Antonyms section.
        assertEquals(1, html.split("Antonyms", -1).length - 1);
    }

    @Test
    public void permanentlyDeniedLocationLeadsToTheAppSettings() throws Exception {
        // With isPermissionCalled already true and location not granted, hasPermissions is
        // expected to return false and show the app's own dialog instead of a system permission
        // request.
        AppUtils.putBooleanPref(app, "isPermissionCalled", true);
        FragmentActivityMain main = startMain().get();
        assertFalse(AppHelper.hasPermissions(main, null, 99, "map", Manifest.permission.ACCESS_FINE_LOCATION));
        // Tapping confirm posts work to the main looper, so the looper is idled before reading the
        // started activity.
        ShadowDialog.getLatestDialog().findViewById(com.elratra.app.pocketthesaurus.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is started for a result, so it is read with
        // getNextStartedActivityForResult and not getNextStartedActivity.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.elratra.app.pocketthesaurus", settings.getDataString());
    }

    @Test
    public void mapKeepsWordsWithoutCommasAndReadsWordsWithSpaces() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The stored position 48.85 / 2.35 is what the fetched entry must report, and latitude is
        // checked below. Location permissions and an anonymous Firebase sign-in are set up before
        // any upload.
        AppUtils.putStringPref(app, "save_latitude", "48.85");
        AppUtils.putStringPref(app, "save_longitude", "2.35");
        AppUtils.putStringPref(app, "save_provider", "network");
        com.google.firebase.auth.FirebaseAuth.getInstance().signInAnonymously();

        List<DataMapModel> read = new ArrayList<>();
        MapDataUploader.uploadLocation(app, "ice cream");
        // A word containing a comma is expected to be dropped, so no fetched entry may start with
        // "salt". "ice cream" shows that a space alone is kept.
        MapDataUploader.uploadLocation(app, "salt, pepper");
        // fetchMapData hands its list to the callback. Idling the main looper lets that callback
        // run before the assertions read the list.
        MapDataUploader.fetchMapData(read::addAll);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(read.stream().anyMatch(place -> place.getWord().equals("ice cream") && place.getLatitude() == 48.85));
        assertFalse(read.stream().anyMatch(place -> place.getWord().startsWith("salt")));
    }
}
