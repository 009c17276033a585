/*
 * Runs at launch to install the bundled dictionary Realm, carrying a user's history and bookmarks
 * over from an older database when needed, then opens the main screen with any word from an
 * incoming link. onCreate picks one of three paths from the database_version and isDataCopied
 * preferences: copy without migrating, migrate then copy, or go straight to routing.
 * migrateOldData works on an AsyncTask. It serializes old records into the two JSON fields, copies
 * the asset into the app's files directory, and re-imports the JSON into the default Realm before
 * onPostExecute calls routeToMain.
 */
package com.elratra.app.pocketthesaurus.display;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.elratra.app.pocketthesaurus.model.LegacyWordEntry;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import base.BaseActivity;

import app.util.AppHelper;
import app.util.AppUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivitySplash extends BaseActivity {

    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.splash_text)
    TextView splash_text;

    /**
     * Filled only by migrateOldData's background step and read later in that same step; null means
     * there is nothing to carry over.
     */
    private String historyJson;
    private String bookmarkJson;
    /**
     * Assigned to this at the start of onCreate; copyDatabaseFile and the background task read it,
     * so neither can run before onCreate.
     */
    Activity activity;
    private Intent wordIntent;
    private Unbinder unbinder;

    /**
     * Streams the input into a file of the given name under getFilesDir(), overwriting any
     * existing file, and returns the file's absolute path. After an IOException it returns null,
     * reports the error and posts a toast through runOnUiThread, since the caller runs on a
     * background thread. The caller keeps ownership of the input stream and closes it.
     */
    private synchronized String copyDatabaseFile(InputStream is, String dbName) {

        try {
            File simpleFile = new File(getFilesDir(), dbName);
            try (FileOutputStream fos = new FileOutputStream(simpleFile)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; the 1 KB buffer keeps
                // memory use fixed whatever the file size.
                while ((length = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, length);
                }
            }
            return simpleFile.getAbsolutePath();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            activity.runOnUiThread(() -> Toast.makeText(activity, "Error copying database. Check if you have enough space in your device", Toast.LENGTH_LONG).show());
        }
        return null;
    }

    /**
     * With migrate false, the old Realm is never opened and only the fresh dictionary is
     * installed.
     */
    private void migrateOldData(final boolean migrate) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (progress != null) {
                    progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    progress.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                if (migrate) {
                    Realm oldRealm= null;
                    try {
                        oldRealm = Realm.getDefaultInstance();
                        // History is read newest first by timeLong and turned into JSON before the
                        // old Realm is closed, because RealmResults cannot be read after close.
                        RealmResults<WordEntry> history = oldRealm.where(WordEntry.class).sort("timeLong", Sort.DESCENDING).findAll();
                        if (!history.isEmpty()) {
                            historyJson = AppUtils.createGson().toJson(history);
                        }
                        // Below version 3, bookmarks are LegacyWordEntry rows flagged with
                        // bookmark "1"; from version 3 on, every RecentSearch row is taken. For
                        // example, version 2 takes the legacy branch and 4 the RecentSearch
                        // branch, and either JSON is later imported as RecentSearch objects.
                        if (AppUtils.getIntPref(activity, "database_version") < 3) {
                            RealmResults<LegacyWordEntry> oldBookmarks = oldRealm.where(LegacyWordEntry.class)
                                    .equalTo("bookmark", "1").sort("timeLong", Sort.DESCENDING).findAll();

                            if (!oldBookmarks.isEmpty()) {
                                bookmarkJson = AppUtils.createGson().toJson(oldBookmarks);
                            }
                        } else {
                            RealmResults<RecentSearch> bookmarks= oldRealm.where(RecentSearch.class)
                                    .sort("timeLong", Sort.DESCENDING).findAll();
                            if (!bookmarks.isEmpty()) {
                                bookmarkJson = AppUtils.createGson().toJson(bookmarks);
                            }
                        }
                        System.out.println(historyJson+ bookmarkJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    // Closing sits outside the try so the old instance is released even when
                    // reading failed part way.
                    if (oldRealm!= null && !oldRealm.isClosed()) {
                        oldRealm.close();
                    }
                }

                //Copy new realm data to mobile device
                try {
                    Realm.removeDefaultConfiguration();
                    InputStream inputStream = activity.getAssets().open("dictionary.realm");
                    String filePath = copyDatabaseFile(inputStream, "dictionary.realm");
                    inputStream.close();
                    // Preferences change only after a successful copy; if the copy failed,
                    // database_version keeps its old value, so onCreate takes the same path on the
                    // next launch.
                    if (filePath != null) {
                        AppUtils.putIntPref(activity, "database_version", 6);
                        AppUtils.applyRealmVersion(activity);
                        AppUtils.putBooleanPref(activity, "isDataCopied", true);

                        Realm newRealm = Realm.getDefaultInstance();

                        // History and bookmarks are imported in separate transactions, and a
                        // bookmark import error is caught on its own, so bad bookmark JSON still
                        // leaves the imported history committed.
                        if (historyJson != null) {
                            newRealm.beginTransaction();
                            newRealm.createAllFromJson(WordEntry.class, historyJson);
                            newRealm.commitTransaction();
                        }

                        if (bookmarkJson != null) {
                            try {
                                newRealm.beginTransaction();
                                newRealm.createAllFromJson(RecentSearch.class, bookmarkJson);
                                newRealm.commitTransaction();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        newRealm.close();
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (progress != null) {
                    progress.setVisibility(View.GONE);
                }
                // Routing happens whether or not the copy and import succeeded.
                routeToMain();
            }
        }.execute();
    }

    /**
     * Schedules the word-of-day reminder first, by alarm below Android O and by the scheduler call
     * from O on, and treats an unset pref_wordday as enabled; then it opens the main screen.
     */
    private void routeToMain() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppHelper.setWordOfDayAlarm(activity, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_wordday", true));
        } else {
            AppHelper.scheduleWordOfDay(activity, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_wordday", true));
        }

        wordIntent = new Intent();
        Uri uri = getIntent().getData();
        // Accepted links: a path ending in "word" with ?word=happy, a path like ".../word/happy",
        // or a path containing "/pt" with ?word=happy. Each opens the main screen with "happy";
        // any other link opens it as a plain start does.
        if (uri == null || uri.getPath() == null) {//directly open app
            AppHelper.startActivityWithTransition(activity, FragmentActivityMain.class, true, 100);
        } else {
            if (uri.getPath().endsWith("word") && uri.getQueryParameter("word") != null && !uri.getQueryParameter("word").isEmpty()) {
                sendWordIntent(wordIntent, uri.getQueryParameter("word"));
            } else if (uri.getPath().contains("/word/")) {
                // replaceAll is greedy, so everything through the last "/word/" is dropped:
                // "/a/word/b/word/happy" gives "happy".
                sendWordIntent(wordIntent, uri.getPath().replaceAll(".*/word/", ""));
            } else if (uri.getPath().contains("/pt") && uri.getQueryParameter("word") != null && !uri.getQueryParameter("word").isEmpty()) {
                sendWordIntent(wordIntent, getIntent().getData().getQueryParameter("word"));
            } else {
                AppHelper.startActivityWithTransition(activity, FragmentActivityMain.class, true, 100);
            }
            // With the data cleared, a later routeToMain on this same intent finds no link and
            // takes the plain-start path.
            getIntent().setData(null);
        }
    }

    /**
     * The word travels as EXTRA_TEXT of an ACTION_SEND text/plain intent aimed at
     * FragmentActivityMain, the same shape as a plain-text share from another app.
     */
    private void sendWordIntent(Intent wordIntent, String word) {
        wordIntent.setAction(Intent.ACTION_SEND);
        wordIntent.setType("text/plain");
        wordIntent.putExtra(Intent.EXTRA_TEXT, word);
        wordIntent.setClass(activity, FragmentActivityMain.class);
        AppHelper.startIntentWithTransition(activity, FragmentActivityMain.class, wordIntent, true, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity is assigned first because every later helper reads it, and applyTheme runs
        // before super.onCreate so the theme is in place before any view is built.
        activity = this;
        applyTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        unbinder= ButterKnife.bind(activity);

        // A fresh install (nothing copied, version 0) copies the dictionary without reading old
        // data. Any version outside 0 to 5, such as the 6 written after a copy, goes straight to
        // routing. Anything else migrates old data first, for example version 3, or version 0 with
        // isDataCopied already true.
        if (!AppUtils.getBooleanPref(activity, "isDataCopied", false) && AppUtils.getIntPref(activity, "database_version")==0) {
            migrateOldData(false);
        } else if (AppUtils.getIntPref(activity, "database_version") != 0
                && AppUtils.getIntPref(activity, "database_version") != 1
                && AppUtils.getIntPref(activity, "database_version") != 2
                && AppUtils.getIntPref(activity, "database_version") != 3
                && AppUtils.getIntPref(activity, "database_version") != 4
                && AppUtils.getIntPref(activity, "database_version") != 5) {
            routeToMain();
        } else {
            migrateOldData(true);
        }

        //Check if user has notification set
        if (AppUtils.getBooleanPref(activity, "pref_notification", false)) {
            // The notification is posted whenever pref_notification is on, whichever path ran
            // above; a migration finishes asynchronously, so it may appear before the copy is
            // done.
            AppHelper.showNotification(activity, FragmentActivityMain.class, 1, getString(R.string.empty_notification), "", false, ActionSource.GENERIC, null, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ButterKnife clears the bound views here, which is why the task callbacks null-check
        // progress.
        unbinder.unbind();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
