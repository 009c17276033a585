/*
 * Shows the word-of-the-day notification for every broadcast it receives; the intent's action and
 * extras are not read.
 */
package com.elratra.app.pocketthesaurus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppHelper;

public class WordReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppHelper.showWordOfDayNotification(context);
    }
}
