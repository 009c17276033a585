/*
 * Holds the static helpers that an Android dictionary app shares across its screens. These cover
 * typed wrappers over the default SharedPreferences, Realm setup and opening, Firebase Remote
 * Config, Messaging topics, Analytics and Dynamic Links, location lookup, dialogs, speech, date
 * arithmetic, random word picking and a Gson factory. Much of the shared state lives in
 * preferences, so a key written by one helper is read by another: database_version picks the Realm
 * schema, save_group advances word groups, and the save_* keys back up the last location fix.
 * Realm's process-wide default configuration is the other shared state, and resetRealm or
 * applyRealmVersion must set it before openRealmSafely can hand out instances.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.display.SettingsActivity;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntrySerializer;
import com.elratra.app.pocketthesaurus.model.LegacyWordEntry;
import com.elratra.app.pocketthesaurus.model.LegacyWordEntrySerializer;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.RecentSearchSerializer;
import com.elratra.app.pocketthesaurus.model.SimpleWordEntry;
import com.elratra.app.pocketthesaurus.model.SimpleWordEntrySerializer;
import com.elratra.app.pocketthesaurus.model.SimpleWordGroup;
import com.elratra.app.pocketthesaurus.model.SimpleWordGroupSerializer;
import com.elratra.app.pocketthesaurus.model.UserLevel;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.elratra.app.pocketthesaurus.model.WordEntrySerializer;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.model.WordGroupSerializer;
import com.elratra.app.pocketthesaurus.ui.BaseApplication;
import com.elratra.app.pocketthesaurus.util.AppConstantsG;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.instacart.library.truetime.TrueTime;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import dialogs.ActionDialog;

public class AppUtils {


    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<String, Typeface>();



    /**
     * Builds the encrypted configuration used for database versions 0 and 1. It has the same file
     * name as createRealmConfig, a schema version fixed at 2 and the shared migration class, and
     * it takes the key as the string's bytes in the platform default charset.
     */
    @Deprecated
    private static RealmConfiguration createLegacyRealmConfig() {
        byte[] encryptionKey = ("YOUR_REALM_ENCRYPTION_KEY_PLACEHOLDER_PADDED_TO_SIXTY_FOUR_BYTES").getBytes();
        return new RealmConfiguration.Builder()
                .name("dictionary.realm")
        .encryptionKey(encryptionKey)
                .schemaVersion(2)
        .migration(new RealmMigration())
        .build();
    }

    /**
     * A RealmError on the first attempt removes the default configuration before a second attempt. A
     * NullPointerException there re-applies the default configuration before a third attempt, and
     * anything that third attempt throws reaches the caller.
     */
    public static Realm openRealmSafely(Context context) {

        try {
            return Realm.getDefaultInstance();
        }catch (RealmError e){
            Realm.removeDefaultConfiguration();
        }

        try {
            return Realm.getDefaultInstance();
        }catch (NullPointerException e){

            // apply the default configuration again and retry
            applyRealmVersion(context);

            return Realm.getDefaultInstance();

        }
    }

    public static boolean getBooleanPref(Context context,String pref, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pref, defaultValue);
    }

    /**
     * A missing key reads as 0; getIntPrefOrDefault is the variant that lets the caller choose the
     * fallback.
     */
    public static int getIntPref(Context context,String pref) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(pref, 0);
    }
    private static int getIntPrefOrDefault(Context context,String pref,int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(pref,defaultValue);
    }

    /**
     * A missing key reads as the empty string, and resolveLocation relies on this to tell whether
     * saved coordinates exist.
     */
    public static String getStringPref(Context context,String pref) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(pref, "");
    }

    public static String getStringPrefOrDefault(Context context,String pref, String value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(pref, value);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a later
     * get in the same process sees the value even before the write finishes.
     */
    public static void putBooleanPref(Context context,String pref, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(pref, value).apply();
    }

    public static void putIntPref(Context context,String pref, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(pref, value).apply();
    }

    public static void putStringPref(Context context,String pref, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(pref, value).apply();
    }


    /**
     * A true pref_theme selects the dark family. Each family has a pre-Lollipop style and a V21
     * style, so there are four possible results.
     */
    public static int getThemeResId(Activity activity) {
        boolean theme = AppUtils.getBooleanPref(activity, "pref_theme", false);
        return theme ?
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.style.DarkTheme : R.style.DarkThemeV21 :
                Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.style.LightTheme : R.style.LightThemeV21;
    }


    /**
     * Tries the store's market: scheme first, then the same package id on the store's web page. It
     * shows a toast only if neither intent finds an activity, and the one Intent object is reused
     * with only its data swapped.
     */
    public static void openMarketPage(Context context, String pack) {
        Uri uri = Uri.parse("market://details?id=" + pack);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pack));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                Toast.makeText(context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }



    /**
     * Shares the fixed download link through openInviteChooser and turns a missing share target
     * into a toast instead of an uncaught exception.
     */
    public static void inviteFriendsSafely(final Activity activity) {
        try {
            openInviteChooser(activity, "https://links.example/dowload");
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app available to share data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends plain text through a chooser, with a subject and a body that ends with the link on its
     * own line.
     */
    public static void openInviteChooser(final Activity activity, final String shareLink) {
        ShareCompat.IntentBuilder.from(activity)
                .setType("text/plain")
                .setChooserTitle("Invite Friends")
                .setSubject("Let me recommend you Pocket Thesaurus")
                .setText("Learn new words everyday and expand your vocabulary using Pocket Thesaurus" + "\n" + shareLink).startChooser();
    }

    /**
     * Does nothing when no view holds focus, because the window token comes from the focused view.
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Activity activity) {


        final View view = activity.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) activity .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }

    /**
     * Realm.init must run before a configuration is built or set as default, so this is the entry
     * point that gets the order right on a fresh start.
     */
    public static void resetRealm(Context context) {

        Realm.init(context);

        applyRealmVersion(context);

    }

    /**
     * A missing database_version counts as 6. Values 0 and 1 get the encrypted legacy
     * configuration, and any other value becomes the schema version of an unencrypted one; a
     * stored 5, for example, yields schemaVersion 5 on the same file name.
     */
    public static void applyRealmVersion(Context context) {

        int currentVersion = getIntPrefOrDefault(context,"database_version", 6);
        if (currentVersion == 0 || currentVersion == 1){
            Realm.setDefaultConfiguration(createLegacyRealmConfig());
        }
        else {
            Realm.setDefaultConfiguration(createRealmConfig(currentVersion));
        }
    }

    /**
     * Returns true whenever the system reports any active network, without checking whether that
     * network is actually connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Makes the incoming view fully transparent before showing it, so it fades in from 0 instead
     * of appearing at full opacity for a frame; both fades last 100 ms.
     */
    public static void crossFadeViews(final View newVisibleView, final View hiddenView, MenuItem menuItem) {

        newVisibleView.setAlpha(0f);
        newVisibleView.setVisibility(View.VISIBLE);

        // The listener must be cleared because a view's animator keeps its listener between
        // animations. If this view was the hidden view in an earlier cross-fade, the old listener
        // would otherwise set it GONE when this fade ends.
        newVisibleView.animate()
                .alpha(1f)
                .setDuration(100)
                .setListener(null);

        hiddenView.animate()
                .alpha(0f)
                .setDuration(100)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs only once the fade ends, so the view keeps its layout space while
                        // it fades out and then leaves the layout.
                        hiddenView.setVisibility(View.GONE);
                    }
                });
        // Removing the action view returns the menu item to its ordinary icon or title display.
        if (menuItem != null)
            menuItem.setActionView(null);


    }

    /**
     * Activates fetched values only when the fetch succeeded; on failure the previously activated
     * values or the XML defaults stay in effect. The map item is changed only when both menu items
     * exist, configKey is enable_remove_ads and flag is false.
     */
    private static void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, Menu menu, String configKey, boolean flag, Task<Void> task) {
        if (task.isSuccessful()){
            remoteConfig.activate();
        }
        if (menu != null && menu.findItem(R.id.action_removeads) != null && menu.findItem(R.id.action_map) != null) {
            if (configKey.equals("enable_remove_ads") && !flag)
                menu.findItem(R.id.action_map).setVisible(remoteConfig.getBoolean("enable_map_new"));
        }
    }

    /**
     * 36000 is the minimum fetch interval in seconds, which is 10 hours; within that window fetch
     * completes from the cache without a network call. The listener is registered with the
     * activity, so it is removed when the activity stops.
     */
    public static void fetchRemoteConfig(Activity activity, Menu menu, String configKey, boolean flag, FirebaseRemoteConfig remoteConfig) {
        remoteConfig.fetch(36000).addOnCompleteListener(activity, task -> onRemoteConfigFetched(remoteConfig,menu,configKey,flag,task));
    }

    /**
     * Both setters return tasks that are not awaited here, so the caller gets the instance before
     * the settings and XML defaults are necessarily applied.
     */
    public static FirebaseRemoteConfig getRemoteConfig() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        return remoteConfig;
    }

    /**
     * Until the milestone flag is set, each call increments the stored counter and then starts an
     * asynchronous query over all WordEntry rows, whose listener overwrites the counter with the
     * count of distinct entries. The method returns false in every case, so the outcome shows up
     * only in the preferences and the notification.
     */
    public static boolean checkSearchMilestone(Context context, Realm realm) {
        if (!getBooleanPref(context,"searched 100", false)) {

            putIntPref(context,"searched 100 count", getIntPref(context,"searched 100 count") + 1);
            // findAllAsync returns immediately with results that are not yet loaded. The change
            // listener fires when the query completes, and the lambda keeps the results referenced
            // until then.
            RealmResults<WordEntry> results = realm.where(WordEntry.class).findAllAsync();
            results.addChangeListener(words -> onWordsSearched(context, results, words));

        }
        return false;
    }

    private static void onWordsSearched(Context context, RealmResults<WordEntry> results, RealmResults<WordEntry> words) {
        // Distinctness comes from WordEntry's equals and hashCode through the HashSet; for
        // example, 120 rows containing 20 duplicates give a count of 100.
        WordEntry[] uniqueWords = new HashSet<>(words).toArray(new WordEntry[]{});
        int actualcount = uniqueWords.length;
        putIntPref(context,"searched 100 count",actualcount);
        System.out.println("ACtual count " + actualcount);

        // At 100 or more, the flag is set, which stops the counting in checkSearchMilestone from
        // then on, and a notification invites the user to rate the app through the store action.
        if (getIntPref(context,"searched 100 count") >= 100) {
            putBooleanPref(context,"searched 100", true);
            AppHelper.showNotification(context, FragmentActivityMain.class, 2, "You are a Centurion!",
                    "Congratulations! You just searched 100 words. Please rate the app.",
                    true, ActionSource.APP_STORE, "", null);
        }

        // Removing the listener makes each query deliver only once. Without this, every later
        // change to WordEntry would run this method again and could repeat the notification.
        results.removeAllChangeListeners();

    }

    /**
     * Turns shell-style wildcards into SQL LIKE ones and then trims, so "col?r* " becomes
     * "col_r%". A % or _ already in the input passes through unchanged and also acts as a
     * wildcard.
     */
    public static String toSqlLikePattern(final String string) {
        return string.replaceAll("\\*", "%").replaceAll("\\?", "_").trim();
    }

    /**
     * A location passed in is saved to preferences and returned unchanged. Otherwise the method
     * uses and saves the best provider's last known fix, and if that is null it rebuilds a
     * Location from the saved strings. Any exception, such as a malformed saved number, is
     * reported to Crashlytics and null is returned.
     */
    @Nullable
    public static Location resolveLocation(Context context, Location cachedLocation) {
        try {
            Location location;
            if (cachedLocation == null) {

                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();

                // Both fine and coarse permission must be granted; if either is missing, the
                // method goes straight to the saved values.
                if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Passing false lets getBestProvider choose a provider even if it is disabled,
                    // and that provider's last known location may then be old or null.
                    String s = locationManager.getBestProvider(criteria, false);
                    cachedLocation = locationManager.getLastKnownLocation(s);

                    if (cachedLocation != null) {
                        putStringPref(context, "save_latitude", String.valueOf(cachedLocation.getLatitude()));
                        putStringPref(context, "save_longitude", String.valueOf(cachedLocation.getLongitude()));
                        putStringPref(context, "save_provider", cachedLocation.getProvider());
                    }
                }

                if (cachedLocation == null) {
                    String latitude = getStringPref(context,"save_latitude");
                    String longitude = getStringPref( context,"save_longitude");
                    String provider = getStringPref( context,"save_provider");
                    // All three saved strings must be non-empty, because getStringPref returns ""
                    // for a missing key. Only latitude and longitude are restored, so accuracy,
                    // time and altitude keep their default values.
                    if (!latitude.isEmpty() && !longitude.isEmpty() && !provider.isEmpty()) {
                        cachedLocation = new Location(provider);
                        cachedLocation.setLatitude(Double.parseDouble(latitude));
                        cachedLocation.setLongitude(Double.parseDouble(longitude));
                    }
                }

                location = cachedLocation;
            } else {
                putStringPref(context, "save_latitude", String.valueOf(cachedLocation.getLatitude()));
                putStringPref(context, "save_longitude", String.valueOf(cachedLocation.getLongitude()));
                putStringPref(context, "save_provider", cachedLocation.getProvider());
                location = cachedLocation;
            }
            return location;
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Builds a short Dynamic Link that wraps buildWordLink's deep link, and returns a task that
     * completes later with the short URL. Android clients older than the minimum version are sent
     * to update before the link opens.
     */
    public static Task<ShortDynamicLink> createShareLink(Context context, String title, String desc, String id, boolean isSynonyms) {
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(AppUtils.buildWordLink(id,isSynonyms))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
                        .setMinimumVersion(Integer.parseInt("99000109")
                        ).build())
                .buildShortDynamicLink();
    }

    /**
     * For example, ("happy", true) gives the path /word with the query word=happy, while false
     * drops the word and leaves only /word. appendQueryParameter percent-encodes the value, so
     * spaces and symbols are escaped.
     */
    public static Uri buildWordLink(String word, boolean withWord) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("links.example").appendPath("word");
        if (withWord) {
            builder.appendQueryParameter("word", word);
        }
        return builder.build();
    }

    /**
     * id serves as the word in both the text and the deep link. On success the caller's text is
     * shared together with the short link; on failure nothing is shown to the user.
     */
    public static void shareSynonymLink(Activity activity, String id, String text) {
        String title = "See synonyms for " + id + " on Pocket Thesaurus";
        String desc = "Synonyms and antonyms for " + id;
        createShareLink(activity,title,desc,id,true)
                .addOnSuccessListener(shortDynamicLink -> shareLink(text, activity, shortDynamicLink))
                .addOnFailureListener(e -> onShareLinkFailed(e));
    }

    private static void onShareLinkFailed(Exception e) {
        System.out.println();
    }

    /**
     * Puts the short link on its own line after the body, and turns a missing share target into a
     * toast.
     */
    private static void shareLink(String body, Activity activity, ShortDynamicLink shortDynamicLink) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String content = body;
        content += "\n" + shortDynamicLink.getShortLink().toString();
        share.putExtra(Intent.EXTRA_TEXT, content);

        try {
            activity.startActivity(Intent.createChooser(share, "Share using"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "No app available to share data", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each of the three theme-dependent colors reads pref_theme separately. The other-app
     * preference is read before the dialog is shown, because the lines after show() clear it while
     * the positive handler still needs it as a package id. The dialog is not cancelable, so only
     * its buttons can close it.
     */
    public static void showActionDialog(Activity activity, ActionSource actionType, String title, String content, String positiveText, String negativeText) {

        String other_app_url = AppUtils.getStringPrefOrDefault(activity,"pref_wordpedia_shown", "");

        ActionDialog dialog = new ActionDialog(activity);
        dialog.setTitle(title).setMessage(Html.fromHtml(content)).setCancelable(false)
        .setBackgroundColor(AppUtils.getBooleanPref(activity,"pref_theme",false) ? R.color.dialog_dark_background : android.R.color.white)
        .setPositiveText(positiveText)
        .setPositiveBackgroundColor(AppUtils.getBooleanPref(activity,"pref_theme",false) ? R.color.btnDark : R.color.btnLight)
        .setPositiveTextColor(Color.WHITE)
        .setNegativeText(negativeText)
        .setNegativeTextColor(AppUtils.getBooleanPref(activity,"pref_theme",false) ? android.R.color.white : Color.WHITE)
        .setOnPositiveClicked(() -> onDialogPositive(actionType, activity, other_app_url, dialog))
        .setOnNegativeClicked(() -> onDialogNegative(actionType, activity, dialog));

        dialog.show();

        // show() does not block, so these resets happen as soon as the dialog appears, before the
        // user makes any choice. Each clears the preference that belongs to its action type.
        if (actionType == ActionSource.SUPPORT){
            AppUtils.putBooleanPref(activity, "pref_shared_shown", false);
        }else if (actionType == ActionSource.OTHER_APP_STORE){
            AppUtils.putStringPref(activity, "pref_wordpedia_shown", "");
        }
    }

    /**
     * SUPPORT opens the settings screen with is_settings set to false, and OTHER_APP_STORE opens
     * the store page for the saved package id; both leave the dialog open and subscribe to a
     * messaging topic. CONSENT dismisses the dialog, records acceptance, enables data collection
     * and then requests location permission. Any other action type does nothing.
     */
    private static void onDialogPositive(ActionSource actionType, Activity activity, String other_app_url, ActionDialog dialog) {
        //handle positive button
        if (actionType == ActionSource.SUPPORT){
            Intent intent = new Intent(activity, SettingsActivity.class);
            intent.putExtra("is_settings",false);
            activity.startActivity(intent);
            FirebaseMessaging.getInstance().subscribeToTopic("support-shown");
        }
        else  if (actionType == ActionSource.OTHER_APP_STORE){
            AppUtils.openMarketPage(activity,other_app_url);
            FirebaseMessaging.getInstance().subscribeToTopic("wordpedia-shown");
        }else if (actionType == ActionSource.CONSENT){
            dialog.dismiss();
            AppUtils.putBooleanPref(activity,"pref_consent_shown", true);
            AppUtils.putBooleanPref(activity,"pref_enable_data_collect", true);
            LocationPermissionHelper.requestLocationPermission(activity);
        }
    }

    /**
     * Declining consent still requests location permission and then finishes the activity; every
     * other action type only dismisses the dialog.
     */
    private static void onDialogNegative(ActionSource actionType, Activity activity, ActionDialog dialog) {
        //handle negative button
        if (actionType == ActionSource.CONSENT){
            AppUtils.putBooleanPref(activity,"pref_consent_shown", false);
            AppUtils.putBooleanPref(activity,"pref_enable_data_collect", false);
            LocationPermissionHelper.requestLocationPermission(activity);
            activity.finish();
        }else
            dialog.dismiss();

    }

    /**
     * A null value is ignored. QUEUE_FLUSH drops anything still queued. API 21 and later use the
     * text's hash code as the utterance id.
     */
    public static void speakText(String value, TextToSpeech speech) {
        if (value == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            speech.speak(value, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(value.hashCode()));
        }else {
            // Before API 21 the utterance id goes into a params map under the utteranceId key, and
            // every call uses the same fixed id.
            HashMap<String, String> params = new HashMap();
            params.put("utteranceId", "MessageId");
            speech.speak(value, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Base64-decodes the input, XORs it with the key repeated over its length, and turns the
     * result into a String with the platform default charset. With a 3-byte key, the byte at index
     * 4 is paired with key byte 1 (4 % 3). An empty key throws ArithmeticException from the
     * modulo.
     */
    public static String decryptXorBase64(String cipherText, String key) {
        byte[] cipherBytes = decodeBase64(cipherText);
        byte[] keyBytes = key.getBytes();
        byte[] originalBytes = xorBytes(cipherBytes, keyBytes);
        return new String(originalBytes);
    }

    private static byte[] decodeBase64(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static byte[] xorBytes(byte[] cipherBytes, byte[] keyBytes) {
        byte[] originalBytes = new byte[cipherBytes.length];
        for (int i = 0; i < cipherBytes.length; i++) {
            originalBytes[i] = (byte) (cipherBytes[i] ^ keyBytes[i % keyBytes.length]);
        }
        return originalBytes;
    }

    // topics

    public static void subscribeToDefaultTopics(Activity activity) {
        // The device first subscribes to the Android topic and then to a topic named by the
        // upper-cased network country code. Any exception, such as a missing telephony service,
        // switches to the first locale's country, and below API 24 the older single locale field
        // is used; a failure in that fallback is reported to Crashlytics.
        try {
            FirebaseMessaging.getInstance().subscribeToTopic("Android");
            TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            FirebaseMessaging.getInstance().subscribeToTopic(telephonyManager.getNetworkCountryIso().toUpperCase());
        } catch (Exception e) {
            // fall back to the country of the device locale
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic(activity.getResources().getConfiguration().getLocales().get(0).getCountry());
                } else {
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic(activity.getResources().getConfiguration().locale.getCountry());
                }
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }
        }
    }

    // analytics

    public static void logSelectContent(String id, String itemType) {
        // itemType fills both the item name and the content type, and the event is logged through
        // the application-wide analytics instance.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, itemType);
        BaseApplication.getInstance().getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Wraps one value under the event_value key; it serves as the parameter bundle for the
     * user_type event.
     */
    private static Bundle buildValueBundle(String userType) {
        Bundle bundle = new Bundle();
        bundle.putString("event_value", userType);
        return bundle;
    }


    /**
     * Buckets the pref_atw_final total: below 50 is NEW, 50 to 249 MEDIUM, 250 to 599 ADVANCED,
     * and 600 or more VETERAN. A missing pref reads as 0 and gives NEW, and 300 gives ADVANCED.
     * Each branch moves the device's level topic and sets the user_level property, and only
     * ADVANCED also logs a user_type event.
     */
    public static void setUserLevel(Context context, FirebaseAnalytics analytics) {
        int total_atw = AppUtils.getIntPref(context, "pref_atw_final");

        if (total_atw < 50){

            UserLevel userLevel = UserLevel.NEW;

            updateLevelTopics(userLevel.name());
            analytics.setUserProperty("user_level", userLevel.name());
        }
        else if (total_atw < 250){

            UserLevel userLevel = UserLevel.MEDIUM;

            updateLevelTopics(userLevel.name());
            analytics.setUserProperty("user_level", userLevel.name());
        }
        else if (total_atw < 600){

            UserLevel userLevel = UserLevel.ADVANCED;

            updateLevelTopics(userLevel.name());
            analytics.setUserProperty("user_level", userLevel.name());
            analytics.logEvent("user_type", buildValueBundle(userLevel.name()));

        }else {
            UserLevel userLevel = UserLevel.VETERAN;

            updateLevelTopics(userLevel.name());
            analytics.setUserProperty("user_level", userLevel.name());
        }
    }

    /**
     * pref becomes the property name and key becomes its value.
     */
    public static void setUserProperty(Context context, FirebaseAnalytics analytics, String pref, String key) {
        analytics.setUserProperty(pref, key);
    }


    /**
     * Hashes ANDROID_ID when it can be read, and otherwise a concatenation of build fields behind
     * a fixed prefix. The result is a 32-character MD5 hex string unless MD5 is unavailable, in
     * which case it is null.
     */
    public static String getDeviceId(Context context) {

        // Find the handheld's device ID by hashing together some
        // relevant values.
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new Throwable("Unique id " + Build.BRAND +" and "+ Build.DEVICE +" and "+ Build.MODEL + Build.PRODUCT));
        }
        // Settings.Secure.getString may also return null without throwing, and that case takes the
        // build-field branch as well.
        String source = (androidId != null ? androidId : "35" +
                Build.BOARD +
                Build.BRAND +
                Build.DEVICE +
                Build.DISPLAY +
                Build.HOST +
                Build.ID +
                Build.MANUFACTURER +
                Build.MODEL +
                Build.PRODUCT +
                Build.TAGS +
                Build.TYPE +
                Build.FINGERPRINT +
                Build.USER + Build.getRadioVersion());
        return md5Hex(source);
    }

    /**
     * Signum 1 makes BigInteger read the digest as non-negative, and %032x pads with leading
     * zeros, so a digest whose first byte is 0x0a still yields 32 characters. getBytes uses the
     * platform default charset, and null is returned only when no MD5 provider exists.
     */
    public static String md5Hex(final String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return String.format("%032x", new BigInteger(1, md.digest(message.getBytes())));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subscribes to the topic that equals lev and unsubscribes from each of the other three level
     * topics, so once the tasks succeed the device is in only the matching level topic. An
     * exception from an unsubscribe call is reported rather than thrown.
     */
    private static void updateLevelTopics(String lev) {

        String[] levels = {UserLevel.NEW.name(), UserLevel.MEDIUM.name(), UserLevel.ADVANCED.name(), UserLevel.VETERAN.name()};
        for (String pref_topic : levels) {
            if (pref_topic.equals(lev)){
                FirebaseMessaging.getInstance().subscribeToTopic(pref_topic);
            }else {
                try {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(pref_topic);
                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * initialize() makes a blocking network request, so this must run off the main thread. An
     * IOException from the first host switches to the second host, and an IOException from the
     * second reaches the caller. The offset is cached in SharedPreferences, and the date is
     * formatted as two-digit day, two-digit month and four-digit year.
     */
    public static String getTrueTimeDate(Context context) throws IOException {
        try {
            TrueTime.build()
                    .withNtpHost("time.google.com")
                    .withLoggingEnabled(false)
                    .withSharedPreferencesCache(context)
                    .withConnectionTimeout(31428).initialize();
        }catch (IOException e){
            TrueTime.build()
                    .withNtpHost("time.cloudflare.com")
                    .withLoggingEnabled(false)
                    .withSharedPreferencesCache(context)
                    .withConnectionTimeout(31428).initialize();

        }
        TrueTime.isInitialized();
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(TrueTime.now());
    }

    /**
     * Builds the unencrypted configuration for database versions other than 0 and 1, on the same
     * file name as the legacy one, with the given schema version and the same migration class.
     */
    public static RealmConfiguration createRealmConfig(int new_version) {
        return new RealmConfiguration.Builder()
                .name("dictionary.realm")
                .schemaVersion(new_version)
                .migration(new RealmMigration())
                .build();
    }

    /**
     * HOUR is the 12-hour field, so it is paired with AM_PM=AM to target 10:00 today; seconds are
     * zeroed, but milliseconds keep their current value. At 09:30 it returns 1,800,000 ms. At
     * 11:00 the target has passed, so one day is added and the result is 82,800,000 ms, which is
     * 23 hours.
     */
    public static long millisUntilNextTenAm() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 10);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.AM);

        long targetTime = calendar.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        if (currentTime < targetTime) {
            return (targetTime - currentTime); // Return milliseconds until 10 am
        } else {
            // If 10 AM has already passed for today, count until 10 AM of the next day
            return ((targetTime + 24 * 60 * 60 * 1000) - currentTime);
        }
    }


    /**
     * month_num is used directly as a zero-based index into the month arrays, so 0 gives January
     * and 11 gives December. Before indexing, values above 12 are clamped to 12 and negative
     * values to 1.
     */
    public static String getMonthName(int month_num, boolean isAbbreviation) {

        if (month_num > 12){
            month_num = 12;
        }
        if (month_num < 0){
            month_num = 1;
        }

        if (isAbbreviation)
            return new DateFormatSymbols().getShortMonths()[month_num];

        return new DateFormatSymbols().getMonths()[month_num];
    }

    /**
     * Tries the rules in order and returns the first match's result: "organisation" becomes
     * "organization", "realising" becomes "realizing", "realised" becomes "realized" and "colour"
     * becomes "color". The checks lower-case the word but the replacements are case-sensitive, so
     * an all-caps word comes back unchanged; null means that no rule matched.
     */
    public static String toBritishSpelling(String mWord) {
        if (mWord.toLowerCase().contains("sation"))
            return mWord.replaceAll("sation", "zation");
        else if (mWord.toLowerCase().contains("sabl"))
            return mWord.replaceAll("sabl", "zabl");
        else if (mWord.toLowerCase().contains("sance"))
            return mWord.replaceAll("sance", "zance");
        else if (mWord.toLowerCase().matches(".*sings?$"))
            return mWord.replaceAll("(.*)s(ings?$)", "$1z$2");
        else if (mWord.toLowerCase().matches(".*se(r|d|s|rs)?$"))
            return mWord.replaceAll("(.*)s(e(r|d|s|rs)?$)", "$1z$2");
        else if (mWord.toLowerCase().contains("our"))
            return mWord.replaceAll("our", "or");

        return null;
    }

    /**
     * Maps codes 1 to 13 to part-of-speech labels, some of them combined; any other code,
     * including 0, yields the empty string.
     */
    public static String getWordTypeName(byte wordTypeCode) {
        if (wordTypeCode == 1) {
            return "adverb";
        } else if (wordTypeCode == 2) {
            return "adjective";
        } else if (wordTypeCode == 3) {
            return "noun";
        } else if (wordTypeCode == 4) {
            return "verb";
        } else if (wordTypeCode == 5) {
            return "preposition";
        } else if (wordTypeCode == 6) {
            return "interjection";
        } else if (wordTypeCode == 7) {
            return "noun, adjective";
        } else if (wordTypeCode == 8) {
            return "conjunction";
        } else if (wordTypeCode == 9) {
            return "determiner";
        }else if (wordTypeCode == 10) {
            return "noun, verb";
        }else if (wordTypeCode == 11) {
            return "pronoun";
        }else if (wordTypeCode == 12) {
            return "biblical";
        }else if (wordTypeCode == 13) {
            return "abb";
        }
        return "";
    }

    /**
     * nextInt(93135) draws an id from 0 to 93134 inclusive. findFirst returns null when no
     * WordGroup has that id, and an IllegalArgumentException from the query is reported to
     * Crashlytics and also yields null.
     */
    public static WordGroup pickRandomWord(Realm realm) {
        Random random = new Random();
        int random_record = random.nextInt(93135);
        try {
            return realm.where(WordGroup.class)
                    .equalTo("id", random_record).findFirst();
        }catch (IllegalArgumentException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Gives, for example, "09:05 PM", with English AM/PM markers whatever the device locale is.
     */
    static String getCurrentTime12h(){
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        return sdf.format(calendar.getTime());
    }

    /**
     * Returns the day of the month counted from 1.
     */
    static int getDayOfMonth(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Calendar.MONTH counts from 0, so January is 0, which matches the indexing in getMonthName.
     */
    static int getMonthIndex(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Steps through numbered groups one per call: the stored save_group chooses the group, and
     * then the next number is stored. A stored value of 0 or less, or of 183, restarts at 1. For
     * example, a stored 182 uses G182 and stores 183, and the next call uses G1 and stores 2.
     */
    public static WordGroup pickGroupWord(Context context, Realm realm) {

        Random random = new Random();
        int g_number = AppUtils.getIntPref(context,"save_group");
        if (g_number <= 0 || g_number == 183)
            g_number = 1;

        int random_record;

        try {
            // word ids of the current group are stored in AppConstantsG fields named G1, G2, ...
            Field groupField = AppConstantsG.class.getDeclaredField("G" + g_number);
            int[] groupIds = (int[]) groupField.get(null);
            // nextInt throws IllegalArgumentException on an empty array. That case, a missing
            // field and a field that is not an int[] all land in the catch, which draws from the
            // full id range instead.
            int random_index = random.nextInt(groupIds.length);
            random_record = groupIds[random_index];
        }catch (Exception e){
            random_record = random.nextInt(93135);
        }

        // The group number advances even when the random fallback supplied the id.
        putIntPref(context,"save_group", g_number + 1);

        try {
            return realm.where(WordGroup.class)
                    .equalTo("id", random_record).findFirst();
        }catch (IllegalArgumentException e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Skips any field declared on RealmObject itself, so the base class's internals are not
     * written into the JSON. Custom adapters are registered for the model types, and fields
     * declared on subclasses are otherwise serialized as usual.
     */
    public static Gson createGson() {
        return	 new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes f) {
                        return f.getDeclaringClass().equals(RealmObject.class);
                    }
                    @Override public boolean shouldSkipClass(Class<?> clazz) {
                        return false;
                    }
                })
                .registerTypeAdapter(WordEntry.class, new WordEntrySerializer())
                .registerTypeAdapter(LegacyWordEntry.class, new LegacyWordEntrySerializer())
                .registerTypeAdapter(RecentSearch.class, new RecentSearchSerializer())
                .registerTypeAdapter(SimpleWordGroup.class, new SimpleWordGroupSerializer())
                .registerTypeAdapter(SimpleWordEntry.class, new SimpleWordEntrySerializer())
                .registerTypeAdapter(WordGroup.class, new WordGroupSerializer())
                .registerTypeAdapter(CompressedWordEntry.class, new CompressedWordEntrySerializer())
                .create();
    }
}
