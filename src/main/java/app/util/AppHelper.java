/*
 * Static helpers that connect the app's screens to Android services. They cover runtime permission
 * checks that fall back to the app settings screen, bookmark and search-history writes to Realm,
 * notifications with their channels and tap targets, word-of-day scheduling through AlarmManager
 * or WorkManager, and HTML building and printing for definitions and bookmark lists. The methods
 * share no fields; shared state lives in SharedPreferences keys read and written through AppUtils,
 * and in the Realm instance callers pass in. Saving a search can post a notification through
 * showNotification, and showWordOfDayNotification opens its own Realm, picks a word and posts it
 * as a share notification.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import lanvino.BubbleNotifier;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.display.SettingsActivity;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.service.WordJobService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static. Realm arguments belong to the caller, who opens and closes them; only
 * showWordOfDayNotification opens and closes a Realm itself.
 */
public class AppHelper {

    /**
     * Returns true when the first permission is already granted, or on API levels below 23 where
     * permissions are granted at install. Otherwise it starts a request or shows a settings prompt
     * and returns false, so callers must wait for the permission or activity result carrying the
     * same id. The permissions array needs at least one entry: only the first is checked, and at
     * most the first two are requested. The desc parameter is not read here.
     */
    public static boolean hasPermissions(Activity activity, Fragment fragment,  int id, String desc, final String... permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            boolean shouldShowRequestPermission = false;

            // Only permissions[0] decides the outcome, so a second permission that is denied while
            // the first is granted still yields true.
            if(ContextCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                if(fragment != null){
                    // When a fragment is given, the rationale check and the request go through it,
                    // so the result is delivered to the fragment rather than the activity.
                    shouldShowRequestPermission = fragment.shouldShowRequestPermissionRationale(permissions[0]);
                } else {

                    shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0]);
                }

                // No rationale plus a stored "isPermissionCalled" flag is treated as a permanent
                // denial, where requesting again would show nothing. The user is instead sent to
                // the app details screen. This method only reads that flag and never writes it.
                if(!shouldShowRequestPermission && AppUtils.getBooleanPref(activity, "isPermissionCalled", false)) {

                    // The cancel listener is empty, so declining just closes the dialog and the
                    // method still returns false.
                    new ConfirmDialog.Builder(activity).setCancelable(false).setConfirmListener(() -> {

                        AppHelper.openAppSettings(activity, fragment, id);

                    }).setCancelListener(() -> {

                    }).build();


                } else {

                    if(fragment == null){

                        // The array is rebuilt from the first one or two entries, so a call with
                        // three permissions requests only two.
                        ActivityCompat.requestPermissions(activity, permissions.length > 1 ? new String[]{permissions[0], permissions[1]} : new String[]{permissions[0]}, id);
                    } else {

                        fragment.requestPermissions(permissions.length > 1 ? new String[]{permissions[0], permissions[1]} : new String[]{permissions[0]}, id);
                    }
                }

                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system app details page for this package. It uses the same request code id, so the
     * caller sees the return from settings in its activity or fragment result callback.
     */
    private static void openAppSettings(final Activity activity, Fragment fragment, int id) {

        Intent intent = new Intent();

        // A freshly built Intent has no action, so this branch always fills in the app details
        // settings action and data.
        if (intent.getAction() == null) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recents list once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        if(fragment != null){

            fragment.startActivityForResult(intent, id);
        } else {

            activity.startActivityForResult(intent, id);
        }

    }

    /**
     * Shows an optional-title dialog: OK forwards the given intent to openSettingsForResult, and
     * No only dismisses. The intent must not be null, because its action is read on OK.
     */
    public static void showDialogThenOpenAppSettings(final Activity activity, Fragment fragment, String title, String message, int id, Intent intent) {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        if(title != null) {
            alertDialog.setTitle(title);
        }

        alertDialog.setPositiveButton(activity.getString(android.R.string.ok), (dialog, which) -> openSettingsForResult(intent, activity, fragment, id, dialog, which))
                .setNegativeButton(activity.getString(android.R.string.no), (dialog, which) -> dismissDialog(dialog, which))
                .setMessage(message)
                .create().show();
    }

    private static void openSettingsForResult(Intent intent, Activity activity, Fragment fragment, int id, DialogInterface dialog, int which) {

        // A caller intent that already has an action is launched as given, apart from the two
        // added flags. An intent without an action is turned into the app details screen for this
        // package.
        if(intent.getAction() == null) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


        if(fragment != null){

            fragment.startActivityForResult(intent, id);
        } else {

            activity.startActivityForResult(intent, id);
        }
        // The dialog is dismissed only after the launch call returns.
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {

        dialog.dismiss();
    }


    /**
     * Builds a two-button dialog. Only the positive button reaches the listener, which receives
     * the dialog title and the button constant that AlertDialog passes as which.
     */
    public static void showConfirmDialog(Activity activity, ConfirmListener confirmListener, String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title)
                .setPositiveButton(activity.getString(android.R.string.ok), (dialog, which) -> onConfirmClicked(confirmListener, title, dialog, which))
                .setNegativeButton(activity.getString(android.R.string.no), (dialog, which) -> onCancelClicked(dialog, which))
                .setMessage(message)
                .create().show();
    }

    private static void onConfirmClicked(ConfirmListener confirmListener, String title, DialogInterface dialog, int which) {

        // The dialog is not dismissed here explicitly; the AlertDialog's own button handling
        // closes it after the click.
        confirmListener.onConfirm(title, which);
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {

        dialog.dismiss();
    }


    /**
     * Callback for showConfirmDialog, called once per positive-button click with the title that
     * was shown, so one listener can serve several dialogs.
     */
    public interface ConfirmListener {

         void onConfirm(String title, int which);
    }

    /**
     * Sets the star icon from whether a bookmark matching input already exists, then wires clicks
     * to toggleBookmark. The lookup uses the LIKE pattern built from input. The toggle is passed
     * the raw input and builds the same pattern itself.
     */
    public static void setupBookmarkButton(Context context, Realm realm, ImageView imgBook, String input, final String wordString, final boolean replace) {


        RecentSearch bookmark = findWord(realm, AppUtils.toSqlLikePattern(input));

        if(bookmark != null) {

            imgBook.setImageResource(android.R.drawable.btn_star_big_on);
        }
        else {

            imgBook.setImageResource(android.R.drawable.btn_star_big_off);
        }

        imgBook.setOnClickListener((view) -> toggleBookmark(realm, input, imgBook, view));
    }

    /**
     * Stores a WordEntry stamped with the current epoch millis and a display string of the form
     * "<12h time>, <month name> <day>". It then runs the milestone check and a one-time
     * trending-words counter.
     */
    public static void saveSearchHistory(Context context, Realm realm, String wordString) {

        WordEntry historyEntry = new WordEntry();
        historyEntry.setWord(wordString);
        long current = System.currentTimeMillis();
        historyEntry.setTimeLong(current);

        String timeString = AppUtils.getCurrentTime12h();
        String monthName = AppUtils.getMonthName(AppUtils.getMonthIndex(), false);
        int dayOfMonth = AppUtils.getDayOfMonth();
        historyEntry.setTimestring(timeString + ", " + monthName + " " + dayOfMonth);

        // executeTransaction wraps the copy in a Realm write transaction. The caller's realm must
        // therefore not already be inside a transaction on this thread.
        realm.executeTransaction((r) -> saveSearchRecord(historyEntry, r));

        AppUtils.checkSearchMilestone(context, realm);


        if(!AppUtils.getBooleanPref(context, "pref_atw_done", false)) {

            System.out.println(AppUtils.getIntPref(context, "pref_atw_final"));


            // The counter counts each saved search until pref_atw_done is set. When the count
            // reaches 50 or 250, the notification posts and pref_atw_done is written false, so
            // counting continues. At 600 it posts again and pref_atw_done becomes true, which
            // stops all later counting.
            AppUtils.putIntPref(context, "pref_atw_final", AppUtils.getIntPref(context, "pref_atw_final") + 1);
            int tally = AppUtils.getIntPref(context, "pref_atw_final");
            if (tally == 50 || tally == 250 || tally == 600) {
                // Uses notification id 2, the same id as the word-of-day notification, so
                // whichever posts later replaces the other.
                showNotification(context, FragmentActivityMain.class, 2, "See trending words", "Look what people are searching for around the world.", true, ActionSource.MAP, "", null);
                AppUtils.putBooleanPref(context, "pref_atw_done", tally >= 600);
            }
        }
    }

    private static void saveSearchRecord(WordEntry historyEntry, Realm r) {
        r.copyToRealm(historyEntry);
    }

    /**
     * Adds or removes a bookmark inside one manual transaction. findWord runs after
     * beginTransaction so the check and the write see the same state. An existing match is deleted
     * and the star turned off. With no match, a new RecentSearch is created with the same
     * timestamp format as search history, and the star is turned on.
     */
    private static void toggleBookmark(Realm realm, String wordString, ImageView imgBook, View view) {

        realm.beginTransaction();

        RecentSearch word = findWord(realm, AppUtils.toSqlLikePattern(wordString));

        if (word != null) {

            imgBook.setImageResource(android.R.drawable.btn_star_big_off);
            // deleteFromRealm needs the open write transaction that was begun above; calling it
            // outside a transaction throws.
            word.deleteFromRealm();
        }
        else {

            imgBook.setImageResource(android.R.drawable.btn_star_big_on);

            // createObject needs an open write transaction, which beginTransaction above provides
            // until commitTransaction at the end.
            RecentSearch bookmark = realm.createObject(RecentSearch.class);
            bookmark.setWord(wordString);
            bookmark.setTimeLong(System.currentTimeMillis());

            String timeString = AppUtils.getCurrentTime12h();
            String monthName = AppUtils.getMonthName(AppUtils.getMonthIndex(), false);
            int dayOfMonth = AppUtils.getDayOfMonth();
            bookmark.setTimestring(timeString + ", " + monthName + " " + dayOfMonth);
            AppUtils.logSelectContent("Bookmark", wordString);
        }
        realm.commitTransaction();
    }


    /**
     * Expects the activity layout to contain R.id.toolbar. The "pref_theme" flag picks the
     * background colour: theme_168 when true, divider otherwise.
     */
    public static Toolbar setupToolbar(Activity activity) {


        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.activity_name);

        if(AppUtils.getBooleanPref(activity, "pref_theme", false)) {

            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.theme_168));
        } else {

            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.divider));
        }

        return activity.findViewById(R.id.toolbar);
    }

    /**
     * Builds and posts one notification. from picks the channel and the tap target, action carries
     * share text or a package id, image_url optionally replaces the big picture, and cancelable
     * controls auto-cancel and the ongoing flags. On API 26 and later, the matching channel is
     * created just before notify.
     */
    public static void showNotification(Context context, Class targetActivity, int id, String title, String message, boolean cancelable, ActionSource from, String action, String image_url) {

        Bitmap bitmapLarge = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        NotificationCompat.BigPictureStyle bigPictureStyle;

        // This style shows the launcher bitmap. It is the last setStyle applied in the builder
        // chain below, so it replaces the BigTextStyle set just before it.
        bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmapLarge);

        NotificationCompat.BigPictureStyle imageStyle = new NotificationCompat.BigPictureStyle();
        imageStyle.setSummaryText(message);

        String channelId = "channel_word";
        // WORD notifications go to "channel_word" and every other source goes to "channel_other".
        // The channel created further down uses the same ids.
        if(from != ActionSource.WORD) {
            channelId = "channel_other";
        }

        NotificationCompat.Builder notificationBuilder;

        notificationBuilder = new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(getNotificationIcon())
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                            .setStyle(bigPictureStyle)
                            .setColor(ContextCompat.getColor(context, android.R.color.holo_blue_dark))
                            .setContentTitle(title)
                            .setContentText(message);


        // Sound is attached only while "pref_silent_notifications" is false. On API 26 and later
        // the channel's own settings also govern sound.
        if(!AppUtils.getBooleanPref(context, "pref_silent_notifications", false)) {
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        if(image_url != null) {
            // The image is fetched and decoded on the calling thread. Only IOException is caught
            // and recorded; then the launcher-bitmap style set earlier stays in place.
            try (InputStream imageStream = (InputStream) new URL(image_url).getContent()) {
                Bitmap bitmapPic = BitmapFactory.decodeStream(imageStream);
                imageStyle.bigPicture(bitmapPic);

                notificationBuilder.setStyle(imageStyle);
            }
            catch(IOException e) {

                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        Intent intent;
        // Any non-WORD source, or a WORD source with a null action, builds a navigation intent.
        // Only WORD with a non-null action builds the share intent below.
        if(from != ActionSource.WORD || action == null) {


            // The APP_STORE and OTHER_APP_STORE branches need a non-null action; for
            // OTHER_APP_STORE, action is the target package name put into the market URI.
            if(from == ActionSource.APP_STORE && action != null) { // open appStore

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.elratra.app.pocketthesaurus"));
            }
            else if(from == ActionSource.OTHER_APP_STORE && action != null) { // open appStore

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + action));
            }
            else if(from == ActionSource.REFER) {

                // addParentStack puts SettingsActivity's declared parent activities under it, so
                // Back from the notification leads into the app instead of out of it.
                stackBuilder.addParentStack(SettingsActivity.class);

                intent = new Intent(context, SettingsActivity.class).putExtra("is_settings", false);
            }
            else if(from == ActionSource.MAP) {

                intent = new Intent(context, targetActivity);
                // The MAP case is distinguished only by this action, which the target activity can
                // check on arrival.
                intent.setAction(Intent.ACTION_TIME_TICK);
            }
            else {
                intent = new Intent(context, targetActivity);
            }
            stackBuilder.addNextIntent(intent);
        }
        else  { // open share intent


            // The component is set by this constructor, so this ACTION_SEND intent is explicit and
            // goes to targetActivity. It never opens a chooser.
            intent = new Intent(context, targetActivity);

            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, action);
            stackBuilder.addNextIntent(intent);
        }


        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent that matches on action, data, type
        // and component, with request code 0, and replaces its extras. For example, a second WORD
        // notification updates the share text that the first one's tap delivers.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // mutable on Android 12 and 13, immutable from Android 14 on
            flags |= (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_MUTABLE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if(isImplicitIntent(intent)){
                flags |= PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT;
            }
        }

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0 , flags);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // Auto-cancel removes the notification when tapped; non-cancelable notifications instead
        // get the ongoing and no-clear flags below.
        if(cancelable) {
            notificationBuilder.setAutoCancel(true);
        }

        Notification notification = notificationBuilder.build();

        // Below API 26 a non-cancelable notification is also marked alert-once, so updates with
        // the same id do not sound again.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if(!cancelable) {
                notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;
            }
            else {
                notification.defaults |= 0x1c;
            }
        }
        else {

            if(!cancelable) {

                notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String name;
            String description;
            int importance;

            // WORD uses default importance, so it may sound and show a badge. Other sources use
            // low importance and stay silent in the shade.
            if(from == ActionSource.WORD) {

                name = context.getString(R.string.title_word);
                description = context.getString(R.string.desc_word);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
            }
            else {

                name = context.getString(R.string.title_other);
                description = context.getString(R.string.desc_other);
                importance = NotificationManager.IMPORTANCE_LOW;
                channelId = "channel_other";
            }

            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            notificationChannel.setDescription(description);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            // Creating a channel that already exists updates its name and description. The system
            // keeps the importance the user or first creation set.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(id, notification);
    }

    /**
     * An intent counts as implicit here only when it has an action and no component; an intent
     * with neither counts as explicit.
     */
    private static boolean isImplicitIntent(Intent intent) {

        return intent.getAction() != null && intent.getComponent() == null;
    }

    public static int getNotificationIcon() {

        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    /**
     * Resets Realm through AppUtils, opens the default instance, and posts the picked word as a
     * WORD notification whose share text is the word itself. Any exception is only printed, and
     * the Realm is closed in finally even when picking or posting fails.
     */
    public static void showWordOfDayNotification(Context context) {
        Realm r = null;
        try {

            AppUtils.resetRealm(context);
            r = Realm.getDefaultInstance();

            WordGroup wordGroup = AppUtils.pickGroupWord(context, r);
            if (wordGroup != null) {

                AppUtils.logSelectContent("Alarm", wordGroup.getWord());
                AppHelper.showNotification(context, FragmentActivityMain.class, 2, context.getString(R.string.job_tag), wordGroup.getWord(), true, ActionSource.WORD, wordGroup.getWord(), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // r stays null if getDefaultInstance threw, so the null check keeps finally from
            // failing in that case.
            if(r != null && !r.isClosed()){
                r.close();
            }
        }
    }

    /**
     * Shows or cancels the floating bubble through BubbleNotifier, created with the id "bubble" on
     * each call.
     */
    public static void setBubbleEnabled(Context context, boolean enable){
        BubbleNotifier bubbleNotifier = new BubbleNotifier(context, "bubble");
        if(enable){
            bubbleNotifier.showBubble(true);
        }
        else{
            bubbleNotifier.cancelNotification();
        }
    }

    /**
     * Starts the given intent, then applies the transition and optional finish. The override must
     * come right after startActivity so it applies to this launch.
     */
    public static void startIntentWithTransition(Activity currentActivity, Class<?> targetActivity, Intent targetIntent, boolean finishCurrent, int animationId) {

        currentActivity.startActivity(targetIntent);

        AppHelper.finishWithTransition(currentActivity, targetActivity, finishCurrent, animationId);

    }public static void startActivityWithTransition(Activity currentActivity, Class<?> targetActivity, boolean finishCurrent, int animationId) {

        currentActivity.startActivity(new Intent(currentActivity, targetActivity));

        AppHelper.finishWithTransition(currentActivity, targetActivity, finishCurrent, animationId);

    }

    /**
     * animationId 101 slides with right_main/left_out and 102 with left_main/right_out; any other
     * value keeps the default transition. targetActivity is not read here.
     */
    public static void finishWithTransition(Activity activity, Class<?> targetActivity, boolean finish, int animationId) {

        if (animationId == 101) {

            activity.overridePendingTransition(R.anim.right_main, R.anim.left_out);
        }
        else if (animationId == 102) {

            activity.overridePendingTransition(R.anim.left_main, R.anim.right_out);
        }

        if (finish) {

            activity.finish();
        }
    }

    /**
     * Manages a daily RTC_WAKEUP broadcast for the wake action. It uses request code 1221, so set
     * and cancel resolve to the same PendingIntent. The alarm is scheduled only when asked to set
     * and "pref_wordday_set" is still false. The pref is then written to match set. Any exception
     * is recorded, and in that case the pref is not written.
     */
    public static void setWordOfDayAlarm(Context context, boolean set) {

        try {

            AlarmManager alarmMan = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.elratra.app.pocketthesaurus.wake.action");
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                flags |= PendingIntent.FLAG_MUTABLE;
            }

            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 1221, intent, flags);
            if (set && !AppUtils.getBooleanPref(context, "pref_wordday_set", false)){
                // The first trigger is now plus the millis until the next 10 AM, and it repeats
                // every INTERVAL_DAY after that.
                alarmMan.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AppUtils.millisUntilNextTenAm(), AlarmManager.INTERVAL_DAY, alarmIntent);
            }
            else if (!set) {
                alarmMan.cancel(alarmIntent);
                // Cancelling the PendingIntent itself as well as the alarm removes it from the
                // system, so a later FLAG_UPDATE_CURRENT lookup builds a fresh one.
                alarmIntent.cancel();
            }

            AppUtils.putBooleanPref(context, "pref_wordday_set", set);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void startBackgroundService(Context context){

        startBackgroundServiceWithText(context, null);
    }

    /**
     * Starts the service by action, with the package set so the intent resolves only within this
     * app. On API 23 and later, non-null text is attached as EXTRA_PROCESS_TEXT. Exceptions from
     * startService are recorded, not thrown.
     */
    public static void startBackgroundServiceWithText(Context context, CharSequence charSequence){

        try {
            Intent i = new Intent("com.elratra.app.pocketthesaurus.service.background_service");
            i.setPackage("com.elratra.app.pocketthesaurus");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(charSequence != null){

                    i.putExtra(Intent.EXTRA_PROCESS_TEXT, charSequence);
                }
            }

            context.startService(i);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Schedules a one-time WorkManager job tagged and named with job_tag, delayed until the next
     * 10 AM. It does so only when set is true and "pref_wordday_set" is false. Passing false
     * cancels all work with that tag. The pref is written to set at the end either way.
     */
    public static void scheduleWordOfDay(Context context, boolean set) {
        if (set && !AppUtils.getBooleanPref(context, "pref_wordday_set", false)) {

            OneTimeWorkRequest wordJob = new OneTimeWorkRequest.Builder(WordJobService.class)
                    .addTag(context.getString(R.string.job_tag))
                    .keepResultsForAtLeast(900000L, TimeUnit.MILLISECONDS)
                    .setInitialDelay(AppUtils.millisUntilNextTenAm(), TimeUnit.MILLISECONDS)
                    .build();

            AppHelper.setWordOfDayAlarm(context,false);
            // REPLACE means an enqueued job with the same unique name is swapped for this one
            // instead of stacking a second.
            WorkManager.getInstance(context).enqueueUniqueWork(context.getString(R.string.job_tag), ExistingWorkPolicy.REPLACE, wordJob);

        }
        else if (!set) {
            WorkManager.getInstance(context).cancelAllWorkByTag(context.getString(R.string.job_tag));
        }
        AppUtils.putBooleanPref(context, "pref_wordday_set", set);
    }

    /**
     * Removes the notification posted under id; with id 2 this clears either the word-of-day or
     * the trending-words notification.
     */
    public static void cancelNotification(Activity activity, int id) {

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Returns the first RecentSearch whose word matches the LIKE pattern, ignoring case, or null
     * when none matches. A failed query is recorded to Crashlytics and also returns null, so
     * callers cannot tell it apart from no match.
     */
    public static RecentSearch findWord(Realm realm, String word) {
        try {
            RealmQuery<RecentSearch> query = realm.where(RecentSearch.class);
            query.like("word", word, Case.INSENSITIVE);
            return query.findFirst();
        }
        catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    /**
     * Finds the match with the highest id by sorting on id descending. Only when that finds
     * nothing and includeBritish is true does it retry with the British spelling. Exceptions are
     * printed and give null.
     */
    public static WordGroup findLatestWordEntry(Realm realm, String wordString, boolean includeBritish) {

        try {
            RealmQuery<WordGroup> query = realm.where(WordGroup.class);
            query.like("word", wordString, Case.INSENSITIVE);

            WordGroup wordGroup = query.sort("id", Sort.DESCENDING).findFirst();

            if(wordGroup == null && includeBritish) {

                RealmQuery<WordGroup> q = realm.where(WordGroup.class);
                q.like("word", AppUtils.toBritishSpelling(wordString), Case.INSENSITIVE);

                wordGroup = q.sort("id", Sort.DESCENDING).findFirst();

            }

            return wordGroup;

        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    /**
     * Uses the first match without sorting, unlike findLatestWordEntry, and falls back to the
     * British spelling the same way. It returns the group's meanings list.
     */
    public static List<CompressedWordEntry> findMeanings(Realm realm, String wordString, boolean includeBritish) {

        RealmQuery<WordGroup> query = realm.where(WordGroup.class);
        query.like("word", wordString, Case.INSENSITIVE);

        WordGroup wordGroup = query.findFirst();

        if(wordGroup == null && includeBritish) {

            query = realm.where(WordGroup.class);
            query.like("word", AppUtils.toBritishSpelling(wordString), Case.INSENSITIVE);
            wordGroup = query.findFirst();
        }

        return wordGroup.getMeaningsRealmList();
    }

    /**
     * Renders the HTML in an offscreen WebView and starts printing only in onPageFinished, so the
     * print adapter is created after the content has loaded.
     */
    public static void printHtml(Context context, String htmlDoc) {

        WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

                printWebView(context, view);
            }
        });

        // A null base URL and null history URL load the string as-is; relative links in htmlDoc
        // have no base to resolve against.
        webView.loadDataWithBaseURL(null, htmlDoc, "text/HTML", "UTF-8", null);
    }

    /**
     * The print job name is the app name plus " Document", and default PrintAttributes let the
     * user choose page settings in the print dialog.
     */
    private static void printWebView(Context context, WebView webView) {

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name) + " Document";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());

        } else {
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
            printManager.print(jobName, printAdapter,
                    new PrintAttributes.Builder().build());
        }
    }

    /**
     * Opens SettingsActivity for a result under id and passes the purchase state as the
     * "purchased" extra. On API 16 and later it adds a scene transition bundle.
     */
    public static void openSettingsScreen(FragmentActivityMain activity, int id, boolean purchased) {

        Intent settings = new Intent(activity, SettingsActivity.class);
        settings.putExtra("purchased", purchased);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            activity.startActivityForResult(settings, id, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        }
        else {

            activity.startActivityForResult(settings, id);
        }
    }

    /**
     * Builds a printable page: the word heading, then for each entry its meaning, word type, a
     * Synonyms block and, when present, an Antonyms block, each decoded through TextDecoder. An
     * empty list gives just the heading.
     */
    public static String buildDefinitionHtml(String wordString, List<CompressedWordEntry> listWordEntry) {

        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html><body>");

        String dark = "#757575";
        String blue = "#003399";
        String empha = "#Fda123";
        String synonymNote = "Synonyms";
        String antonymNote = "Antonyms";

        htmlBuilder.append("<font size=\"6px\" color=\"#757575\">" ).append(wordString).append("</font>");
        htmlBuilder.append("<br />");

        htmlBuilder.append("<br />");
        htmlBuilder.append("<br />");

        TextDecoder textDecoder = new TextDecoder();

        for (CompressedWordEntry wordEntry : listWordEntry) {

            htmlBuilder.append("<font size=\"4px\" color=\"").append(dark).append("\">");
            // The second decode argument is 0 when the entry's compressed field is 0 and 1 for any
            // other value; the same rule applies to synonyms and antonyms.
            htmlBuilder.append(textDecoder.decode(wordEntry.getMeaningBytes(), (wordEntry.getMeaningCompressed() == 0) ? 0 : 1));
            htmlBuilder.append("</font>");
            htmlBuilder.append("<br />");

            htmlBuilder.append("<font size=\"3px\" color=\"" + empha + "\">").append(AppUtils.getWordTypeName(wordEntry.getType())).append("</font>");
            htmlBuilder.append("<br />");

            htmlBuilder.append("<font size=\"5px\" color=\"").append(dark).append("\">" + synonymNote + "</font>");
            htmlBuilder.append("<br />");
            htmlBuilder.append("<font size=\"4px\" color=\"").append(blue).append("\">");

            htmlBuilder.append(textDecoder.decode(wordEntry.getSynonymBytes(), (wordEntry.getSynonymCompressed() == 0) ? 0 : 1));

            htmlBuilder.append("</font>");
            htmlBuilder.append("<br />");
            htmlBuilder.append("<br />");

            // The Antonyms heading and text appear only when antonym bytes are non-null; synonyms
            // are always written.
            if (wordEntry.getAntonymBytes() != null) {

                htmlBuilder.append("<font size=\"5px\" color=\"" + dark + "\">" + antonymNote + "</font>");
                htmlBuilder.append("<br />");
                htmlBuilder.append("<font size=\"4px\" color=\"" + blue + "\">");
                htmlBuilder.append(textDecoder.decode(wordEntry.getAntonymBytes(), (wordEntry.getAntonymCompressed() == 0) ? 0 : 1));
                htmlBuilder.append("</font>");
                htmlBuilder.append("<br />");
                htmlBuilder.append("<br />");
            }

            htmlBuilder.append("<br />");
        }

        htmlBuilder.append("</body></html>");
        return htmlBuilder.toString();
    }

    /**
     * Writes each bookmarked word in blue followed by a rule. An empty list returns just
     * "<html><body></body></html>".
     */
    public static String buildWordListHtml(List<RecentSearch> bookmarks) {

        StringBuilder htmlBuilder = new StringBuilder();
        htmlBuilder.append("<html><body>");
        String blue = "#003399";

        for (RecentSearch wordEntry : bookmarks) {
            htmlBuilder.append("<font size=\"6px\" color=\"").append(blue).append("\">").append(wordEntry.getWord()).append("</font>");
            htmlBuilder.append("<hr>");
        }

        htmlBuilder.append("</body></html>");

        return htmlBuilder.toString();
    }

    /**
     * The id is the package name plus channelId with no separator. For example, "bubble" gives
     * "com.elratra.app.pocketthesaurusbubble". The id is returned on every API level, so callers can
     * pass it to a builder.
     */
    public static String createNotificationChannel(Context context, String channelId, String channelName) {

        String packageChannelId = context.getPackageName() + channelId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance lets notifications on this channel make sound and appear as
            // heads-up.
            NotificationChannel channel = new NotificationChannel(packageChannelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        return packageChannelId;
    }
}
