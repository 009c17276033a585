/*
 * Stand-in for TrueTime, which asks an NTP host for the time: here the time is the device clock,
 * and no host is contacted.
 */
package com.instacart.library.truetime;

import android.content.Context;

import java.io.IOException;
import java.util.Date;

public class TrueTime {
    private static boolean initialized;

    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withNtpHost(String ntpHost) {
        return this;
    }

    public TrueTime withLoggingEnabled(boolean loggingEnabled) {
        return this;
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        return this;
    }

    public TrueTime withConnectionTimeout(int timeoutInMillis) {
        return this;
    }

    public void initialize() throws IOException {
        synchronized (TrueTime.class) {
            // initialize never throws here, while TrueTime's throws IOException when the NTP
            // request fails.
            initialized = true;
        }
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date();
    }
}
