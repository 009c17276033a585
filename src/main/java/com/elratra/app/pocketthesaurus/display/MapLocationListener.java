/*
 * Location listener that forwards every new fix, together with its context, to
 * AppUtils.resolveLocation; it keeps no other state.
 */
package com.elratra.app.pocketthesaurus.display;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import app.util.AppUtils;

/**
 * Keeps the newest location, which the map uploads are made from.
 */
public class MapLocationListener implements LocationListener {
    private final Context context;

    public MapLocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onLocationChanged(Location location) {
        AppUtils.resolveLocation(context, location);
    }
}
