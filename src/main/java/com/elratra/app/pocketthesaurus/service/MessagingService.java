/*
 * Handles incoming push messages. Each message that has a title either becomes a notification or,
 * for certain type and action pairs, is only recorded in a preference. The type field is parsed
 * with ActionSource.valueOf, which throws for a null or unknown name. showNotification applies a
 * last filter on the action value and the pref_wordweek setting before handing everything to
 * AppHelper.showNotification.
 */
package com.elratra.app.pocketthesaurus.service;

import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppHelper;
import app.util.AppUtils;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Drops the notification when the action equals the string form of a fixed number or when
     * pref_wordweek is off; that preference defaults to on.
     */
    private void showNotification(String title, String description, ActionSource actionSource, String action, String image) {
        String notificationIdAction = String.valueOf(99000109);
        if (!notificationIdAction.equals(action) && AppUtils.getBooleanPref(this, "pref_wordweek",
                true)) {
            AppHelper.showNotification(this, FragmentActivityMain.class, 2,
                    title, description, true, actionSource, action, image);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().get("title") != null) {
            ActionSource actionSource = ActionSource.valueOf(remoteMessage.getData().get("type"));

            // An IN_APP message with action support-app only sets pref_shared_shown; any other
            // IN_APP action goes to showNotification.
            if ((actionSource == ActionSource.IN_APP) && remoteMessage.getData().get("action") != null) {
                if (remoteMessage.getData().get("action").equals("support-app")) {
                    AppUtils.putBooleanPref(this, "pref_shared_shown", true);
                } else {
                    showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"),
                            ActionSource.valueOf(remoteMessage.getData().get("type")), remoteMessage.getData().get("action"),
                            remoteMessage.getData().get("image"));
                }
            } else if ((actionSource == ActionSource.OTHER_APP_STORE) && remoteMessage.getData().get("action") != null) {
                // An OTHER_APP_STORE action beginning with com. is stored as pref_wordpedia_shown
                // instead of being shown.
                if (remoteMessage.getData().get("action").startsWith("com.")) {
                    AppUtils.putStringPref(this, "pref_wordpedia_shown", remoteMessage.getData().get("action"));
                } else {
                    showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"),
                            ActionSource.valueOf(remoteMessage.getData().get("type")), remoteMessage.getData().get("action"),
                            remoteMessage.getData().get("image"));
                }
            } else {
                // Other types, and messages without an action, are passed to showNotification.
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"),
                        ActionSource.valueOf(remoteMessage.getData().get("type")), remoteMessage.getData().get("action"),
                        remoteMessage.getData().get("image"));
            }
        }
    }
}
