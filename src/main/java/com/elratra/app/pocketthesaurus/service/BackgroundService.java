/*
 * Watches the clipboard and text-selection requests and shows a floating overlay with synonyms for
 * the copied or selected word. onStartCommand registers the clipboard listener and forwards any
 * EXTRA_PROCESS_TEXT. Both sources end in processText, which checks foreground state, overlay
 * permission and preferences before calling showWord. showWord opens the default Realm on demand,
 * finds the latest matching WordGroup and creates the overlay window once. It then fills either a
 * clickable synonym line or a full meanings list, applies the theme and wires dragging. removeView
 * tears down the overlay and the Realm together; the close button, an EventBus Boolean post or
 * onDestroy reach it.
 */
package com.elratra.app.pocketthesaurus.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.adapter.ThesaurusWordAdapter;
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.model.CompressedWordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.ui.BaseApplication;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.AdHelper;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.ClipKeys;
import app.util.TextDecoder;

import io.realm.Realm;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

import link.LinkMode;
import link.MovementMethods;
import link.WordClickableSpan;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import prefs.AppSettings;

public class BackgroundService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    private ClipboardManager clipboardManager;

    /**
     * Base context from onCreate, used for preferences, inflation, colours and toasts; onCreate
     * runs before onStartCommand, so it is set by the time any lookup happens.
     */
    private Context context;
    /**
     * Built on the first showWord and never reset. The drag handler adds to its x and y, so the
     * overlay keeps its position across words and across removal and re-adding.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Non-null from inflation until removeView detaches it; null tells showWord to inflate and add
     * a fresh view.
     */
    private View floatingView;
    private WindowManager windowManager;
    /**
     * Word shown last; the share button sends it.
     */
    private String currentWord;
    private Realm realm;
    /**
     * True while this service holds an instance it opened in showWord. It is checked before
     * opening, so the instance is not opened twice, and before closing, so it is closed once.
     */
    private boolean realmOpen;
    /**
     * Created in onStartCommand. showWord and showWordDetails read the exact-match setting from
     * it, so they rely on a start command having arrived first.
     */
    private AppSettings settings;
    /**
     * Banner of the current overlay view, destroyed in onDestroy.
     */
    private AdView adView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Ignores clips labelled ClipKeys.clipDataKey, the label the overlay's own copy spans use, so
     * copying a synonym from the overlay does not start a new lookup. Reads the first item's text
     * and coerces non-text items to text.
     */
    private void checkClipboard() {
        ClipData clip = clipboardManager.getPrimaryClip();
        if (clip.getDescription().getLabel() == null || !clip.getDescription().getLabel().equals(ClipKeys.clipDataKey)) {
            ClipData.Item item = clip.getItemAt(0);
            CharSequence text = null;
            if (item != null) {
                text = item.getText();
                if (text == null)
                    text = item.coerceToText(this);
            }
            // A second clip item whose text parses as true cancels the lookup. A clip with one
            // item throws IndexOutOfBoundsException here, which is swallowed so the lookup goes
            // on.
            try {
                ClipData.Item itemDecode = clip.getItemAt(1);
                if (itemDecode != null && Boolean.parseBoolean(itemDecode.getText().toString())) {
                    return;
                }
            } catch (IndexOutOfBoundsException ignored) {
            }
            processText(text, false);
        }
    }

    /**
     * Returns a new span for each synonym. A click or long click posts a task to the main looper
     * that copies the TextView's current selection range, trimmed, under the clipDataKey label,
     * with haptic feedback and a toast. An empty selection copies nothing.
     */
    private ClickableSpan createCopySpan() {
        return new WordClickableSpan() {

            private void copySelectedText(View view) {
                TextView textView = (TextView) view;
                String text = textView.getText().
                        subSequence(textView.getSelectionStart(), textView.getSelectionEnd()).toString();
                if (!text.isEmpty()) {
                    textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(ClipKeys.clipDataKey, text.trim());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, text.trim() + " is copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            // Same steps as copySelectedText; a long click reaches it.
            private void copySelectedTextDelayed(View view) {
                TextView textView = (TextView) view;
                String text = textView.getText().
                        subSequence(textView.getSelectionStart(), textView.getSelectionEnd()).toString();
                if (!text.isEmpty()) {
                    textView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(ClipKeys.clipDataKey, text.trim());
                    clipboard.setPrimaryClip(clip);

                    Toast.makeText(context, text.trim() + " is copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLongClick(View widget) {
                try {
                    new Handler(Looper.getMainLooper()).post(() -> copySelectedTextDelayed(widget));
                } catch (StringIndexOutOfBoundsException ignored) {
                }
            }

            @Override
            public void onClick(View widget) {
                try {
                    new Handler(Looper.getMainLooper()).post(() -> copySelectedText(widget));
                } catch (StringIndexOutOfBoundsException ignored) {
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false); // set to false to remove underline
            }
        };
    }

    /**
     * Collects the start index of every occurrence, resuming the search one past each hit, so
     * overlapping matches are included. Example: indexesOf("big, large, huge", ", ") gives [3,
     * 10].
     */
    public static Integer[] indexesOf(String text, String word) {
        int indexOf = text.indexOf(word, 0);
        List<Integer> indexes = new ArrayList<>();
        while (indexOf != -1) {
            indexes.add(indexOf);
            indexOf = text.indexOf(word, indexOf + 1);
        }
        return indexes.toArray(new Integer[0]);
    }

    /**
     * Splits the text at ", " and gives each piece its own copy span. The loop runs once more than
     * there are separators and uses the text length as the last end, so the piece after the final
     * separator is covered. Example: "big, large, huge" has separators [3, 10] and gets spans
     * [0,3), [5,10) and [12,16). Text without a separator gets one span over all of it.
     */
    private void makeWordsClickable(TextView textViewWord, String text) {
        textViewWord.setMovementMethod(MovementMethods.create(LinkMode.SERVICE));
        // SPANNABLE makes getText return a Spannable, which the cast on the next line relies on.
        textViewWord.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spans = (Spannable) textViewWord.getText();
        ClickableSpan clickableSpan;
        int startIndex = 0;
        Integer[] indexes = indexesOf(textViewWord.getText().toString(), ", ");

        for (int j = 0; j <= indexes.length; j++) {
            clickableSpan = createCopySpan();
            int index = (j < indexes.length) ? indexes[j] : spans.length();
            spans.setSpan(clickableSpan, startIndex, index,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Skips the two separator characters so the next span starts at the next word.
            startIndex = index + 2;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getBaseContext();
        // Needed for removeView, which is a @Subscribe handler. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds an ongoing minimum-priority notification that opens FragmentActivityMain in a new,
     * cleared task. FLAG_IMMUTABLE is set only from API 23, where the flag exists. The channel id
     * passed to the builder is whatever AppHelper.createNotificationChannel returns.
     */
    @SuppressWarnings("deprecation")
    private void startForegroundNotification() {
        String CHANNEL_ID = "channel_foreground_service";
        String NOTIFICATION_CHANNEL_NAME = "Channel Foreground Service";

        Intent notificationIntent = new Intent(this, FragmentActivityMain.class);
        notificationIntent.setAction("dummy action");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        Notification notification =
                new NotificationCompat.Builder(this, AppHelper.createNotificationChannel(this, CHANNEL_ID, NOTIFICATION_CHANNEL_NAME))
                        .setContentTitle(getString(R.string.floating_running_title))
                        .setTicker(getString(R.string.floating_running_text))
                        .setContentText(getString(R.string.floating_running_text))
                        .setSmallIcon(AppHelper.getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher))
                        .setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_MIN)
                        .setCategory("service")
                        .setOngoing(true)
                        .build();
        // startForeground needs a non-zero id; because the id is fixed, repeated start commands
        // reuse the same notification.
        startForeground(963, notification);
    }

    /**
     * Full-window mode shows every meaning AppHelper.findMeanings returns for the word under the
     * current exact-match setting. The two flag arrays have one slot per meaning and start all
     * false; they hold each row's synonym and antonym expand state for the adapter. The bookmark
     * button gets the decoded synonyms of the first meaning. The word goes to search history
     * unless pref_enable_history is off, and that preference defaults to on.
     */
    public void showWordDetails(Context context, Realm realm, WordGroup word, TextView textViewHeading, RecyclerView recyclerView, ImageView imageViewBookmark, TextDecoder textDecoder) {
        AppUtils.logSelectContent("Thesaurus", word.getWord());

        textViewHeading.setText(word.getWord());

        List<CompressedWordEntry> wordEntriesList = AppHelper.findMeanings(realm, word.getWord(), settings.isExactMatch());

        boolean[] expandedSynonymList = new boolean[wordEntriesList.size()];
        boolean[] expandedAntonymList = new boolean[wordEntriesList.size()];

        ThesaurusWordAdapter wordAdapter = new ThesaurusWordAdapter(context, wordEntriesList, true, expandedSynonymList, expandedAntonymList);

        recyclerView.setAdapter(wordAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The same RecyclerView is reused while the overlay stays attached, so each new word
        // starts scrolled to the top.
        recyclerView.getLayoutManager().scrollToPosition(0);

        AppHelper.setupBookmarkButton(context, realm, imageViewBookmark, word.getWord(), textDecoder.decode(word.getMeaningsRealmList().get(0).getSynonymBytes(), word.getMeaningsRealmList().get(0).getSynonymCompressed() == 0 ? 0 : 1), true);

        if(AppUtils.getBooleanPref(context, "pref_enable_history", true)){
            AppHelper.saveSearchHistory(context, realm, word.getWord());
        }
    }

    /**
     * Looks up the word and shows or refreshes the overlay. The Realm is opened only when
     * realmOpen is false and stays open while the overlay is shown. A RealmFileException is
     * recorded and nothing is shown.
     */
    private void showWord(CharSequence wordRaw) {
        boolean dayNightSwitchTheme = false;
        try {
            AppUtils.resetRealm(context);
            if(!realmOpen) {
                realm = Realm.getDefaultInstance();
                realmOpen = true;
            }
        }catch (RealmFileException e){
            FirebaseCrashlytics.getInstance().recordException(e);
            return;
        }

        TextDecoder textDecoder = new TextDecoder();

        // The raw text becomes a pattern through AppUtils.toSqlLikePattern, and the latest
        // WordGroup matching it is taken.
        WordGroup word = AppHelper.findLatestWordEntry(realm, AppUtils.toSqlLikePattern(String.valueOf(wordRaw)), settings.isExactMatch());

        // With no match, the Realm this service holds is closed and the method returns without
        // touching the overlay.
        if (word == null) {
            if(realm != null && !realm.isClosed() && realmOpen){
                realm.close();
                realmOpen = false;
            }
            return;
        }
        currentWord = word.getWord();

        AppUtils.logSelectContent("Thesaurus", currentWord);

        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        if (layoutParams == null) {
            // From API 26, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT. In both cases the window takes no focus, and touches outside it
            // pass to the app below while the window is still told about them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSPARENT);
            } else {
                layoutParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                        PixelFormat.TRANSPARENT);
            }

            // The overlay sits at the top, and the format given to the constructor is replaced
            // with TRANSLUCENT.
            layoutParams.gravity = Gravity.TOP;
            layoutParams.format = PixelFormat.TRANSLUCENT;
        }

        // The view is inflated and added once. pref_floatingwindow_full picks the compact or full
        // layout only at this point; later calls refill the existing view.
        if (floatingView == null) {
            if (!AppUtils.getBooleanPref(context, "pref_floatingwindow_full", false)) {
                floatingView = View.inflate(context, R.layout.floating_popup, null);
            } else {
                floatingView = View.inflate(context, R.layout.floating_popup_full, null);
            }

            // A banner that fails to set up is recorded and does not stop the overlay from being
            // added.
            try {
                LinearLayout bannerContainer = floatingView.findViewById(R.id.adView);
                adView = new AdView(context);
                adView.setAdUnitId(getString(R.string.admob_bannerad_id1));
                bannerContainer.addView(adView);

                AdSize adSize = AdHelper.getAdaptiveBannerSize(context);
                adView.setAdSize(adSize);
                AdHelper.loadAd(context, adView, bannerContainer, settings, true);
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            windowManager.addView(floatingView, layoutParams);
        }

        // Click listeners are set on every call, replacing the previous ones on the same views.
        ImageView imageViewDismiss = floatingView.findViewById(R.id.imageviewquit);
        imageViewDismiss.setOnClickListener(this::onCloseClicked);

        ImageView imageViewShare = floatingView.findViewById(R.id.imageviewshare);
        imageViewShare.setOnClickListener(this::onShareClicked);

        TextView textViewDescription = floatingView.findViewById(R.id.textviewdescription);


        if (!AppUtils.getBooleanPref(context, "pref_floatingwindow_full", false)) {
            textViewDescription.setText(textDecoder.decode(word.getMeaningsRealmList().get(0).getSynonymBytes(), word.getMeaningsRealmList().get(0).getSynonymCompressed() == 0 ? 0 : 1));

            // The decoded synonyms of the first meaning are shown as one copy span per
            // comma-separated word.
            makeWordsClickable(textViewDescription,
                    textDecoder.decode(word.getMeaningsRealmList().get(0).getSynonymBytes(), word.getMeaningsRealmList().get(0).getSynonymCompressed() == 0 ? 0 : 1));
        } else {
            // Full layout shows the hidden container and hides the compact line and the left
            // button.
            floatingView.findViewById(R.id.linearLayoutHidden).setVisibility(View.VISIBLE);
            textViewDescription.setVisibility(View.GONE);

            TextView textViewHeading = floatingView.findViewById(R.id.textViewListHeading);

            RecyclerView recyclerViewWordList = floatingView.findViewById(R.id.recyclerViewWordList);

            ImageView imageViewBookmark = floatingView.findViewById(R.id.rightButton);

            floatingView.findViewById(R.id.leftButton).setVisibility(View.GONE);

            showWordDetails(context, realm, word, textViewHeading, recyclerViewWordList, imageViewBookmark, textDecoder);
        }

        // pref_theme on selects the dark colours and the white icons; dayNightSwitchTheme only
        // picks the icon set below.
        if (AppUtils.getBooleanPref(context, "pref_theme", false)) {
            applyTheme(ContextCompat.getColor(context, com.google.android.material.R.color.cardview_dark_background),
                    ContextCompat.getColor(context, android.R.color.white),
                    ContextCompat.getColor(context, R.color.divider_background_dark),
                    ContextCompat.getColor(context, R.color.color_secondary_text_dark));
            dayNightSwitchTheme = true;
        } else {
            applyTheme(ContextCompat.getColor(context, com.google.android.material.R.color.cardview_light_background),
                    ContextCompat.getColor(context, R.color.color_primary_text_light),
                    ContextCompat.getColor(context, R.color.divider_background_light),
                    ContextCompat.getColor(context, R.color.color_secondary_text_light));
            dayNightSwitchTheme = false;
        }

        if (dayNightSwitchTheme) {
            imageViewDismiss.setImageResource(R.drawable.ic_close_white);
            imageViewShare.setImageResource(R.drawable.ic_share_floating_white);
        } else {
            imageViewDismiss.setImageResource(R.drawable.ic_close_black);
            imageViewShare.setImageResource(R.drawable.ic_share_floating_black);
        }

        // One-element arrays let the touch lambda change these values, since a lambda can only
        // capture effectively final locals.
        final boolean[] isMovedOld = {false};
        final int newXMov[] = {0};
        final int newYMov[] = {0};
        final int initialXMov[] = {0};
        final int initialYMov[] = {0};
        final float diffXMov[] = {newXMov[0] - initialXMov[0]};
        final float diffYMov[] = {newYMov[0] - initialYMov[0]};

        View view = floatingView.findViewById(R.id.textviewheading);
        // Drag handler on the heading. The diffs are computed at the start of each event from
        // positions stored by earlier events, so the 5 px test uses the distance up to the
        // previous MOVE. Example: DOWN at x 100, then MOVEs at 103, 110 and 115. The first two
        // MOVEs see diffs of 0 and 3 and leave the window in place; the third sees 10 and shifts
        // layoutParams.x by 5. Returning true only while dragging lets other touches go on to the
        // view's normal handling.
        view.setOnTouchListener((v, event) -> {
            diffXMov[0] = newXMov[0] - initialXMov[0];
            diffYMov[0] = newYMov[0] - initialYMov[0];

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    newXMov[0] = (int) event.getRawX();
                    newYMov[0] = (int) event.getRawY();
                    initialXMov[0] = newXMov[0];
                    initialYMov[0] = newYMov[0];
                    break;

                case MotionEvent.ACTION_MOVE:
                    int deltaXMove = (int) event.getRawX() - newXMov[0];
                    int deltaYMove = (int) event.getRawY() - newYMov[0];

                    newXMov[0] = (int) event.getRawX();
                    newYMov[0] = (int) event.getRawY();

                    // Under 5 px from the touch-down point counts as no drag
                    if (Math.abs(diffXMov[0]) < 5 && Math.abs(diffYMov[0]) < 5) {
                        isMovedOld[0] = false;
                    } else if (event.getPointerCount() == 1) {
                        // Only single-pointer moves drag, and the window is shifted by the change
                        // since the last MOVE.
                        layoutParams.x += deltaXMove;
                        layoutParams.y += deltaYMove;
                        isMovedOld[0] = true;
                        if (floatingView != null) {
                            windowManager.updateViewLayout(floatingView, layoutParams);
                        }
                    } else {
                        isMovedOld[0] = false;
                    }
                    break;
                default:
                    break;
            }
            return isMovedOld[0];
        });
    }

    /**
     * The heading text is white in both themes. The null check lets layouts without
     * textViewListHeading skip it; where it exists it gets antonymListColor.
     */
    private void applyTheme(int cardViewBaseColor, int wordListColor, int dividerColor, int antonymListColor) {
        ((CardView) floatingView.findViewById(R.id.cardview)).setCardBackgroundColor(cardViewBaseColor);

        ((TextView) floatingView.findViewById(R.id.textviewdescription)).setTextColor(wordListColor);

        ((TextView) floatingView.findViewById(R.id.textviewheading)).setTextColor(ContextCompat.getColor(context, android.R.color.white));

        floatingView.findViewById(R.id.divider).setBackgroundColor(dividerColor);

        if (floatingView.findViewById(R.id.textViewListHeading) != null) {
            ((TextView) floatingView.findViewById(R.id.textViewListHeading)).setTextColor(antonymListColor);
        }
    }

    /**
     * The explicit class name sends ACTION_SEND straight to this app's FragmentActivityMain rather
     * than to a chooser, with the word in both EXTRA_TEXT and EXTRA_SHORTCUT_NAME. NEW_TASK is
     * required to start an activity from a service context, and REORDER_TO_FRONT brings an
     * existing instance forward.
     */
    private void onShareClicked(View v) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setClassName(getPackageName(), getPackageName() + ".display.FragmentActivityMain");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, currentWord);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, currentWord);
        startActivity(sharingIntent);
    }

    private void onCloseClicked(View v) {
        try {
            removeView(true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * processText is true for a text-selection request and false for a clipboard change. A lookup
     * runs only when the app is not in the foreground, the text is not null and
     * pref_floatingwindow is on; that preference defaults to on only below API 23. From API 23 the
     * call also returns silently without overlay permission. Clipboard lookups additionally need
     * pref_search_on_copy, which defaults to on. When pref_floatingwindow is set off, a selection
     * request shows a toast pointing to Settings instead.
     */
    private void processText(CharSequence wordRaw, boolean processText) {
        if ((!BaseApplication.isForeground() && wordRaw != null) && AppUtils.getBooleanPref(context, "pref_floatingwindow",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    return;
                }
            }
            try {
                if (!processText && !AppUtils.getBooleanPref(context, "pref_search_on_copy",
                        true)) {
                    return;
                }

                if (!AppUtils.getBooleanPref(context, "pref_floatingwindow",
                        true)) {
                    return;
                }

                showWord(wordRaw);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (!AppUtils.getBooleanPref(context, "pref_floatingwindow", true) && processText) {
            Toast.makeText(this, "Go to Settings and enable Floating Thesaurus", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only plain-text or HTML clips are examined. A null description throws a
     * NullPointerException, and the handler then tries checkClipboard directly. If that also
     * throws, ClipboardManager.getText is passed to processText, and only a failure there is
     * recorded.
     */
    @Override
    public void onPrimaryClipChanged() {
        try {
            if (clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) || clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
                checkClipboard();
            }
        } catch (NullPointerException nullPointerException) {
            try {
                checkClipboard();
            } catch (Exception e) {
                try {
                    processText(clipboardManager.getText(), false);
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }
    }

    /**
     * Can run many times. settings is rebuilt on each run, and the listener is removed before
     * being added, so repeated starts leave a single registration. EXTRA_PROCESS_TEXT exists from
     * API 23, and the intent is null when the system restarts a sticky service, hence the check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        settings = new AppSettings(BaseApplication.getInstance());

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.removePrimaryClipChangedListener(this);
        clipboardManager.addPrimaryClipChangedListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && intent != null) {
            final CharSequence processText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);

            if (processText != null) {
                processText(processText, true);
            }
            intent.removeExtra(Intent.EXTRA_PROCESS_TEXT);
        }

        // pref_foreground on shows the ongoing notification and records pref_foreground_started.
        // With the preference off after an earlier start, stopForeground(true) drops the
        // notification.
        if (AppUtils.getBooleanPref(context, "pref_foreground", false)) {
            startForegroundNotification();
            AppUtils.putBooleanPref(context, "pref_foreground_started", true);
        } else if (!AppUtils.getBooleanPref(context, "pref_foreground", false) && AppUtils.getBooleanPref(context, "pref_foreground_started", false)) {
            stopForeground(true);
        }

        // START_STICKY asks the system to recreate the service after it is killed, delivering a
        // null intent.
        return START_STICKY;
    }

    /**
     * EventBus subscriber, so any posted Boolean reaches it, and only true removes. The Realm is
     * closed before the view is detached, and IllegalArgumentException from a view no longer
     * attached is ignored. layoutParams is kept, so a re-added overlay reappears at the dragged
     * position.
     */
    @Subscribe
    public void removeView(Boolean removeLock) {
        if (removeLock && floatingView != null && windowManager != null) {
            try {
                if(realm != null && !realm.isClosed() && realmOpen){
                    realm.close();
                    realmOpen = false;
                }
                windowManager.removeView(floatingView);
                floatingView = null;
            } catch (IllegalArgumentException | NullPointerException ignored) {
            }
        }
    }

    /**
     * Restarts the service through AppHelper when the user removes the app's task.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        AppHelper.startBackgroundService(getApplicationContext());
    }

    /**
     * Destroys the banner, stops listening to the clipboard, removes the overlay with its Realm,
     * then unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(this);
        }
        removeView(true);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
