/*
 * Checks the prompts the main screen shows at start, chosen from stored preferences. press taps a
 * button in the latest dialog and idles the looper so its handler runs. The first test steps
 * through three prompts on successive activities: the pref_shared_shown prompt opens
 * SettingsActivity, a stored package name leads to that package's store page, and with neither
 * left set the consent prompt appears. The second test declines consent instead.
 */
package com.elratra.app.pocketthesaurus.display;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elratra.app.pocketthesaurus.R;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Acts on the most recent dialog only, so each press must follow the activity start whose
     * prompt it answers.
     */
    private static void press(int button) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedFlagsBringUpTheirPromptsOnTheMainScreen() throws Exception {
        // pref_shared_shown true brings up a prompt whose positive button opens SettingsActivity
        // with is_settings false and clears the flag.
        AppUtils.putBooleanPref(app, "pref_shared_shown", true);
        startMain();
        press(R.id.action_positive);
        Intent support = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), support.getComponent().getClassName());
        assertFalse(support.getBooleanExtra("is_settings", true));
        assertFalse(AppUtils.getBooleanPref(app, "pref_shared_shown", true));

        // A package name stored in pref_wordpedia_shown prompts for that package's store page, and
        // accepting empties the pref to "".
        AppUtils.putStringPref(app, "pref_wordpedia_shown", "com.example.words");
        Robolectric.buildActivity(FragmentActivityMain.class).setup();
        press(R.id.action_positive);
        assertEquals("market://details?id=com.example.words", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("", AppUtils.getStringPref(app, "pref_wordpedia_shown"));

        // With both earlier prompts answered, the consent prompt shows. Accepting records it as
        // shown, enables data collection and requests fine location, and the activity stays open.
        FragmentActivityMain main = Robolectric.buildActivity(FragmentActivityMain.class).setup().get();
        press(R.id.action_positive);
        assertTrue(AppUtils.getBooleanPref(app, "pref_consent_shown", false));
        assertTrue(AppUtils.getBooleanPref(app, "pref_enable_data_collect", false));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(main.isFinishing());
    }

    @Test
    public void decliningConsentClosesTheMainScreen() throws Exception {
        FragmentActivityMain main = startMain().get();
        press(R.id.action_negative);
        assertTrue(main.isFinishing());
        // Declining still records the consent prompt as shown (contains only checks the key
        // exists), leaves data collection off (read with true as default so a missing value would
        // fail), and finishes the activity.
        assertFalse(AppUtils.getBooleanPref(app, "pref_enable_data_collect", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("pref_consent_shown"));
    }
}
