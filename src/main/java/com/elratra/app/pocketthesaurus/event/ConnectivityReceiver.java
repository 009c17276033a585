/*
 * Broadcast receiver that looks up the active network on each broadcast and posts its NetworkInfo
 * on the default EventBus.
 */
package com.elratra.app.pocketthesaurus.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the active network, once there is one, to the subscribers of the event bus.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network nothing is posted, so subscribers never hear that a connection
        // was lost.
        if (info != null) {
            EventBus.getDefault().post(info);
        }
    }
}
