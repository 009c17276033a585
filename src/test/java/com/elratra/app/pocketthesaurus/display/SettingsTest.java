/*
 * Drives the settings screen under Robolectric and checks what each preference does: clearing
 * stored words after a confirmation dialog, and switching on the notification, the background
 * service, the overlay window, the bubble and the location request. It also checks that the about,
 * licence and web pages open, and that the support page's sign-in, invite and purchase buttons
 * work. Each helper idles the main looper after acting, because fragment transactions, dialogs and
 * click results are posted to it. The theme and font test runs the main screen and settings as two
 * controllers and passes the settings result back by hand: finish, restart, result, then resume.
 */
package com.elratra.app.pocketthesaurus.display;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.elratra.app.pocketthesaurus.service.BackgroundService;

import app.util.AppUtils;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is read for posted notifications by their id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Drains the main looper first, so a fragment transaction still pending after setup has run
     * before the fragment in R.id.container is looked up and cast.
     */
    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * A key with no matching preference gives null here, and the click then fails with a
     * NullPointerException.
     */
    private static void click(SettingsActivity settings, String key) {
        preferences(settings).findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Must follow a click that opened an AlertDialog, since it presses the positive button of
     * whatever dialog was shown last.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void clearingHistoryAndBookmarksAsksFirst() throws Exception {
        startMain();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            r.createObject(WordEntry.class).setWord("happy");
            r.createObject(RecentSearch.class).setWord("big");
        });
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The click alone only opens the dialog, so the history row is still there until confirm()
        // runs.
        click(settings, "pref_clear_history");
        assertEquals(1, realm.where(WordEntry.class).findAll().size());
        confirm();
        assertEquals(0, realm.where(WordEntry.class).findAll().size());
        // Clearing history leaves the RecentSearch row alone; that row goes only through the
        // separate bookmark preference and its own confirmation.
        assertEquals(1, realm.where(RecentSearch.class).findAll().size());
        click(settings, "pref_clear_bookmark");
        confirm();
        assertEquals(0, realm.where(RecentSearch.class).findAll().size());
        realm.close();
    }

    @Test
    public void switchesStartWhatTheyName() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Notification 1 must carry the expected title and the ongoing flag, which stops the user
        // swiping it away.
        click(settings, "pref_notification");
        Notification persistent = shadowOf(notifications).getNotification(1);
        assertEquals("Pocket Thesaurus", persistent.extras.getString(Notification.EXTRA_TITLE));
        assertTrue((persistent.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A second click turns the switch off again and must cancel that same notification.
        click(settings, "pref_notification");
        assertEquals(null, shadowOf(notifications).getNotification(1));

        // The foreground switch starts the service by its action string, the same one
        // FloatingThesaurusTest builds its service intent from.
        click(settings, "pref_foreground");
        assertEquals("com.elratra.app.pocketthesaurus.service.background_service", shadowOf(app).getNextStartedService().getAction());

        // Without overlay permission the switch must open the system permission screen and leave
        // the preference off. Only a RESULT_OK from that screen, with the permission now granted,
        // turns the preference on.
        ShadowSettings.setCanDrawOverlays(false);
        click(settings, "pref_floatingwindow");
        Intent overlay = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertFalse(AppUtils.getBooleanPref(settings, "pref_floatingwindow", false));
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(settings).receiveResult(overlay, Activity.RESULT_OK, null);
        assertTrue(AppUtils.getBooleanPref(settings, "pref_floatingwindow", false));

        // Turning on data collection must first ask for fine location.
        click(settings, "pref_enable_data_collect");
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Opens the settings from the main screen's menu, the main screen going to the background.
     */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<FragmentActivityMain> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_preferences);
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The main screen is paused and stopped here so that back() can restart and resume it.
        main.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * Leaves the settings: the main screen gets their result as it comes back.
     */
    private static void back(ActivityController<SettingsActivity> settings, ActivityController<FragmentActivityMain> main) {
        settings.get().finish();
        main.restart();
        // The two controllers are built separately, so the settings result is passed to
        // onActivityResult by hand, after restart and before resume.
        main.get().onActivityResult(1001, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the meaning text of the first row on the word page in fragment_container. The list
     * must be laid out first, and a missing row throws a NullPointerException.
     */
    private static TextView firstMeaning(FragmentActivityMain main) {
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView meanings = page.requireView().findViewById(R.id.word_meanings);
        return meanings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtMeaning);
    }

    @Test
    public void themeRestartsTheMainScreenOnItsPageAndFontResizesTheWordPageInPlace() throws Exception {
        ActivityController<FragmentActivityMain> main = startMain();
        // Searching for happy puts the word page on screen, and its first meaning gives the
        // baseline text size.
        main.get().searchView.setText("happy");
        main.get().searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        float normal = firstMeaning(main.get()).getTextSize();

        ActivityController<SettingsActivity> settings = openSettings(main);
        // The font scale is written directly rather than picked in the list. For example, a 16 px
        // meaning must come back as 20 px (16 × 1.25) within 0.01, while the main screen stays
        // alive instead of finishing.
        AppUtils.putStringPref(settings.get(), "pref_font", "1.25");
        back(settings, main);
        assertEquals(normal * 1.25f, firstMeaning(main.get()).getTextSize(), 0.01);
        assertFalse(main.get().isFinishing());

        settings = openSettings(main);
        // Changing the theme must set RESULT_OK, and that result makes the main screen finish and
        // start itself again.
        click(settings.get(), "pref_theme");
        assertEquals(Activity.RESULT_OK, shadowOf(settings.get()).getResultCode());
        // There is no resume here, because the main screen is expected to finish inside
        // onActivityResult.
        settings.get().finish();
        main.restart();
        main.get().onActivityResult(1001, shadowOf(settings.get()).getResultCode(), shadowOf(settings.get()).getResultIntent());
        assertTrue(main.get().isFinishing());
        // The restart intent must carry the open word under fragment_name, so that the new main
        // screen reopens the word page.
        Intent restart = new Intent(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("happy", restart.getStringExtra("fragment_name"));
        ActivityController<FragmentActivityMain> restarted = Robolectric.buildActivity(FragmentActivityMain.class, restart).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restarted.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WordDetailFragment);
        // The back-stack depth is noted first; a pause and resume must not push the word page a
        // second time.
        int pages = restarted.get().getSupportFragmentManager().getBackStackEntryCount();
        restarted.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pages, restarted.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Drains the queue of activities started from this activity and counts only those aimed at
     * SettingsActivity. Because the queue is emptied, a later call counts only starts made after
     * this one.
     */
    private static int settingsStarted(Activity activity) {
        int count = 0;
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(SettingsActivity.class.getName())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void settingsActionOpensSettingsOnce() throws Exception {
        startMain();
        // An intent with the action_settings action must open settings exactly once on creation,
        // and resuming again must not reopen it.
        ActivityController<FragmentActivityMain> main = Robolectric.buildActivity(FragmentActivityMain.class,
                new Intent(app, FragmentActivityMain.class).setAction("action_settings")).setup();
        assertEquals(1, settingsStarted(main.get()));
        main.pause().resume();
        assertEquals(0, settingsStarted(main.get()));
    }

    @Test
    public void aboutLicencesAndPolicyLinksOpen() throws Exception {
        // About and licences must appear as dialog fragments found by tag, while terms and privacy
        // start activities whose data string is checked.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        click(settings, "pref_disclaimer");
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("about_dialog_fragment"));
        click(settings, "pref_open_source");
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("license_dialog_fragment"));
        click(settings, "pref_tos");
        assertEquals("https://vendor.example/terms.html", shadowOf(app).getNextStartedActivity().getDataString());
        click(settings, "pref_pp");
        assertEquals("https://vendor.example/privacy.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void supportPageSignsInInvitesAndOpensThePremiumApp() throws Exception {
        FragmentActivityMain main = startMain().get();
        // The remove-ads menu item starts the support intent, which is then fed to a new
        // SettingsActivity. That page must host FragmentShare instead of the preferences.
        shadowOf(main).clickMenuItem(R.id.action_removeads);
        Intent support = shadowOf(main).getNextStartedActivity();
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, support).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment share = page.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(share instanceof FragmentShare);
        View view = share.requireView();
        // Before sign-in the share button is hidden and only sign-in is offered.
        assertEquals(View.GONE, view.findViewById(R.id.button_share).getVisibility());

        view.findViewById(R.id.button_sign).performClick();
        Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
        // The account picker's reply is faked with an account name, which must be stored under the
        // EMAIL preference and hide the sign-in button.
        shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "reader@example.org"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("reader@example.org", AppUtils.getStringPref(page, "EMAIL"));
        // Empties the started-activity queue, so the next read sees the share start and not an
        // earlier one.
        shadowOf(app).clearNextStartedActivities();
        assertEquals(View.GONE, view.findViewById(R.id.button_sign).getVisibility());
        view.findViewById(R.id.button_share).performClick();
        // The share goes out wrapped in EXTRA_INTENT. The inner invite's text must end with the
        // download link on a line of its own.
        Intent invite = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://links.example/dowload"));
        shadowOf(Looper.getMainLooper()).idle();

        // Purchase must open the premium app's store page.
        view.findViewById(R.id.button_purchase).performClick();
        assertEquals("market://details?id=com.elratra.app.pocketthesauruspremium", shadowOf(app).getNextStartedActivity().getDataString());

        // A new page built from the same intent reads the stored email, so share is visible from
        // the start.
        View again = Robolectric.buildActivity(SettingsActivity.class, support).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        assertEquals(View.VISIBLE, again.findViewById(R.id.button_share).getVisibility());
    }

    @Test
    public void floatingBubblePostsAConversationBubbleThatShowsTheLookUp() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The bubble switch must post notification 888 with bubble metadata, tied to the shortcut
        // id bubble. That shortcut must be a long-lived dynamic shortcut, as conversation bubbles
        // require.
        click(settings, "pref_floating_bubble");

        Notification bubble = shadowOf(notifications).getNotification(888);
        assertNotNull(bubble.getBubbleMetadata());
        assertEquals("bubble", bubble.getShortcutId());
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        assertTrue(shortcuts.getDynamicShortcuts().get(0).isLongLived());

        startMain();
        // The bubble's own intent opens FragmentBubbleActivity, where a search must show the word
        // page just as on the main screen.
        FragmentBubbleActivity inBubble = Robolectric.buildActivity(FragmentBubbleActivity.class,
                bubble.getBubbleMetadata().getIntent().getIntent()).setup().get();
        inBubble.searchView.setText("happy");
        inBubble.searchView.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inBubble.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof WordDetailFragment);
    }
}
