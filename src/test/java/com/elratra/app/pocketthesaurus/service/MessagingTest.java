/*
 * Feeds data messages straight into MessagingService.onMessageReceived and checks what each type
 * leaves behind. REFER must post notification 2, which opens the support page; IN_APP and
 * OTHER_APP_STORE only store preferences; and WORD posts nothing in the cases tested here. receive
 * builds the same title and body every time, so the messages differ only by type and action.
 */
package com.elratra.app.pocketthesaurus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elratra.app.pocketthesaurus.display.SettingsActivity;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Created by setupService once per test instance, so each test gets its own service.
     */
    private final MessagingService service = Robolectric.setupService(MessagingService.class);

    private void receive(String type, String action) {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        data.putString("body", "A new word");
        data.putString("type", type);
        // When action is null the key is left out altogether rather than stored as null.
        if (action != null) {
            data.putString("action", action);
        }
        service.onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void messagesBecomeNotificationsOrStoredPrompts() {
        receive("REFER", null);
        Notification refer = shadowOf(notifications).getNotification(2);
        assertEquals("Hello", refer.extras.getString(Notification.EXTRA_TITLE));
        // The content intent may hold several intents, and the last one is what opens. It must be
        // SettingsActivity with is_settings false, read against a true default so that a missing
        // extra fails.
        Intent[] opens = shadowOf(refer.contentIntent).getSavedIntents();
        Intent support = opens[opens.length - 1];
        assertEquals(SettingsActivity.class.getName(), support.getComponent().getClassName());
        assertFalse(support.getBooleanExtra("is_settings", true));

        // Cleared first, so any notification 2 found afterwards could only come from the three
        // messages below.
        notifications.cancelAll();
        receive("IN_APP", "support-app");
        receive("OTHER_APP_STORE", "com.example.words");
        receive("WORD", "99000109");
        assertNull(shadowOf(notifications).getNotification(2));
        // The in-app prompt must set pref_shared_shown, and the store prompt must keep its package
        // name in pref_wordpedia_shown.
        assertTrue(AppUtils.getBooleanPref(app, "pref_shared_shown", false));
        assertEquals("com.example.words", AppUtils.getStringPref(app, "pref_wordpedia_shown"));

        // With pref_wordweek off, a WORD message must post nothing.
        AppUtils.putBooleanPref(app, "pref_wordweek", false);
        receive("WORD", "serendipity");
        assertNull(shadowOf(notifications).getNotification(2));
    }
}
