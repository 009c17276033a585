/*
 * Application subclass that runs once per process: it publishes itself as a static instance,
 * initializes Firebase with Play Integrity App Check, mobile ads, the analytics user level and the
 * Realm store, and starts index building until a preference marks it done. A lifecycle tracker
 * keeps a static foreground flag and mirrors each change to ForegroundManager. The session manager
 * and analytics objects are created lazily under the instance lock, so concurrent callers share
 * one of each.
 */
package com.elratra.app.pocketthesaurus.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import app.util.AppUtils;

import com.elratra.app.pocketthesaurus.service.AppIndexUpdateService;

import manager.ForegroundManager;
import manager.SessionManager;

public class BaseApplication extends MultiDexApplication implements Configuration.Provider {



    /**
     * Null until onCreate assigns it, so getInstance returns null if called before that point.
     */
    private static BaseApplication instance;
    private SessionManager sessionManager;

    private static boolean isForeground;
    private FirebaseAnalytics analytics;

    public static BaseApplication getInstance() {
        return instance;
    }
    public static boolean isForeground() {
        return isForeground;
    }

    /**
     * Creates the shared SessionManager on first use, but registers the given listener on every
     * call, not only the first.
     */
    public synchronized SessionManager getSessionManager(SessionManager.Listener listener)
    {
        if (sessionManager == null)
            sessionManager = SessionManager.getInstance();

        sessionManager.addListener(listener);

        return sessionManager;
    }

    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
        }
        return analytics;
    }

    /**
     * WorkManager starts on demand with the default configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onCreate() {
        super.onCreate();



        // Assigned before any other setup, so code reached from the steps below can already use
        // getInstance.
        instance =this;
        // The default FirebaseApp must exist before FirebaseAppCheck.getInstance can return its
        // App Check object.
        FirebaseApp.initializeApp(this);
        FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
       firebaseAppCheck.installAppCheckProviderFactory(
               PlayIntegrityAppCheckProviderFactory.getInstance());

        System.out.println("Application class called");
        MultiDex.install(this);



        // Any exception from ads setup is swallowed, so startup goes on without ads.
        try {
            MobileAds.initialize(getApplicationContext());
        } catch (Exception ignore) {}

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Creates the analytics instance through the lazy getter, after Firebase has been
        // initialized above.
        AppUtils.setUserLevel(this, getAnalytics());

        // The dictionary's default configuration, for the version that the stored data has.
        AppUtils.resetRealm(this);
        // The flag defaults to false, so a fresh install starts the indexing service, and each
        // later launch does too until the preference is stored as true.
        if (!AppUtils.getBooleanPref(this, "pref_indexing_completed", false)) {
            new AppIndexUpdateService(this);
        }
    }

    // Tracks whether any activity of the app is currently in the foreground.
    private static class ActivityTracker implements ActivityLifecycleCallbacks{
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Switching from activity A to activity B pauses A and then resumes B, so the flag
            // goes false and then true again.
            isForeground = true;
            ForegroundManager.getInstance().setForeground(isForeground);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            isForeground = false;
            ForegroundManager.getInstance().setForeground(isForeground);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


}
