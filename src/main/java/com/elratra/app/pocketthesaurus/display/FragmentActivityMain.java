/*
 * Main screen of the thesaurus. It hosts one fragment container whose back stack holds the help
 * page, word pages, bookmarks, history and a map, and it routes searches into that stack from
 * several sources: the search box, its suggestion dropdown, shared text, deep links, menu items
 * and messages from fragments. Word pages are pushed with the searched word as their back-stack
 * name, and the top entry's name is compared before each push so the same page is not stacked
 * twice. It also manages the lifecycles of a spell-checker session, ads, location updates, an
 * EventBus registration and a local Realm instance.
 */
package com.elratra.app.pocketthesaurus.display;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.BackStackEntry;
import androidx.core.content.ContextCompat;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;
import android.widget.Filter;
import android.widget.Toast;

import org.greenrobot.eventbus.Subscribe;

import com.bicd.iig.partner.IMarketPartner;
import com.bicd.iig.partner.MarketPartner;
import com.elratra.app.pocketthesaurus.AutoCompleteTextView.ClearAutoCompleteTextView;
import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.adapter.SuggestionAdapter;
import org.greenrobot.eventbus.EventBus;
import com.elratra.app.pocketthesaurus.event.ConnectivityReceiver;
import app.util.AppHelper;
import app.util.AppUtils;
import app.util.AdHelper;
import com.elratra.app.pocketthesaurus.model.ActionSource;
import com.elratra.app.pocketthesaurus.model.RecentSearch;
import com.elratra.app.pocketthesaurus.model.WordEntry;
import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.model.NameValuePair;
import base.BaseActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.branch.referral.Branch;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Locale;

import listener.SearchListener;
import prefs.AppSettings;

import org.json.JSONException;

public class FragmentActivityMain extends BaseActivity implements FragmentManager.OnBackStackChangedListener, SpellCheckerSession.SpellCheckerSessionListener, SearchListener {
    private FragmentManager fragmentManager;
    protected FragmentActivityMain activity;
    protected Realm realm;
    protected SuggestionAdapter suggestionAdapter;
    protected ClearAutoCompleteTextView searchView;
    private TextToSpeech textToSpeech;
    private AdView adView;
    private View ttsButton;
    /**
     * Set by onNewIntent after it has already opened shared text, so the onResume that follows
     * skips the same text; onResume resets it to false.
     */
    private boolean sendIntentHandled;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Removed and re-added around programmatic text changes in setSearchText, so the watcher only
     * reacts to what the user types.
     */
    TextWatcher searchTextWatcher = new SearchTextWatcher(this);
    private TextServicesManager textServicesManager;
    /**
     * Opened fresh on each onResume and closed on each onPause; its word suggestions arrive in
     * onGetSuggestions.
     */
    SpellCheckerSession spellCheckerSession;
    /**
     * Stays null until startLocationUpdates runs with both location permissions granted; showMap
     * treats null as "updates not started yet".
     */
    LocationManager locationManager;
    /**
     * One listener is shared by the GPS and network providers, so the single removeUpdates call in
     * onDestroy detaches both.
     */
    private LocationListener locationListener = new MapLocationListener(this);
    private FirebaseRemoteConfig remoteConfig;
    private IMarketPartner marketPartner;


    @Override public void onCreate(Bundle savedInstanceState) {
        activity = this;
        // Runs before super.onCreate and setContentView, so whatever it sets is in place before
        // any view is inflated.
        applyTheme(activity);
        // Stored launch counter. A missing value is read as whatever getIntPref returns by
        // default, and one is added to it on every creation.
        AppUtils.putIntPref(activity, "activity_opened_count", AppUtils.getIntPref(activity, "activity_opened_count") + 1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentactivity_main);
        realm = Realm.getDefaultInstance();
        remoteConfig = AppUtils.getRemoteConfig();
        getActionBarCompat().setDisplayHomeAsUpEnabled(true);
        connectivityReceiver = new ConnectivityReceiver();
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Location and ad setup failures are reported to Crashlytics instead of stopping onCreate,
        // so the search box below is still wired up.
        try {
            startLocationUpdates();
            ttsButton = findViewById(R.id.tts);
            adView = findViewById(R.id.ad_view);
            AdHelper.loadAd(activity, adView, ttsButton, new AppSettings(activity), false);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        searchView = findViewById(R.id.edittext_search);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // The dropdown is sized from the screen width. For example, on a screen 1080 px wide it is
        // (int)(0.49*1080)=529 px wide, shifted 108 px to the right and 30 px up.
        searchView.setDropDownWidth((int) (0.49 * size.x));
        searchView.setDropDownHorizontalOffset((int) (0.1 * size.x));
        searchView.setDropDownVerticalOffset(-30);
        // Suggestions appear only once at least two characters are typed.
        searchView.setThreshold(2);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(activity);
        // Only on first creation; after recreation the restored back stack already holds pages,
        // and a new help page would cover them.
        if (savedInstanceState == null) showFragment(new HelpFragment(), "help_fragment");
        suggestionAdapter = new SuggestionAdapter(activity, new ArrayList<>());
        searchView.setAdapter(suggestionAdapter);
        // A picked suggestion passes true, so openWordIfAbsent shows it even with no stored entry
        // for the word.
        searchView.setOnItemClickListener((parent, view, position, id) -> {
            if (position > -1)
                openWord(AppUtils.toSqlLikePattern(parent.getAdapter().getItem(position).toString()), true);
        });
        searchView.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action with non-blank text opens a word; other actions
            // return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH && !v.getText().toString().trim().equals("")) {
                searchView.dismissDropDown();
                openWord(AppUtils.toSqlLikePattern(v.getText().toString().trim()), false);
                return true;
            }
            return false;
        });

        textServicesManager = (TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        searchView.addTextChangedListener(searchTextWatcher);
        AppHelper.startBackgroundService(activity);

        // The prompts that stored flags ask for, one at a time.
        if (AppUtils.getBooleanPref(activity, "pref_shared_shown", false)) {
            // The else-if chain shows at most one prompt per launch. The consent prompt appears
            // only while its key is absent from the default preferences.
            AppUtils.showActionDialog(activity, ActionSource.SUPPORT, getString(R.string.prompt_support_title),
                    getString(R.string.prompt_support_text), getString(R.string.prompt_support_yes), getString(R.string.prompt_later));
        } else if (!AppUtils.getStringPref(activity, "pref_wordpedia_shown").isEmpty()) {
            AppUtils.showActionDialog(activity, ActionSource.OTHER_APP_STORE, getString(R.string.prompt_other_app_title),
                    getString(R.string.prompt_other_app_text), getString(R.string.prompt_other_app_yes), getString(R.string.prompt_later));
        } else if (!PreferenceManager.getDefaultSharedPreferences(activity).contains("pref_consent_shown")) {
            AppUtils.showActionDialog(activity, ActionSource.CONSENT, getString(R.string.prompt_consent_title),
                    getString(R.string.prompt_consent_text), getString(R.string.prompt_consent_yes), getString(R.string.prompt_consent_no));
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the request code that both settings entry points pass to openSettingsScreen.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Needs a non-empty back stack. The top entry's name is either a word, for word pages,
            // or a tag such as bookmark_fragment.
            BackStackEntry entry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            if (data != null && data.getBooleanExtra("Font Changed", false)) {
                try {
                    // Only word pages are added with a fragment tag (see showWordFragment);
                    // showFragment pages have a back-stack name only, so this lookup finds nothing
                    // for them.
                    Fragment fr = getSupportFragmentManager().findFragmentByTag(entry.getName());
                    if (fr instanceof WordDetailFragment) {
                        WordDetailFragment wordFragment = (WordDetailFragment) fr;
                        wordFragment.updateFont();
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                finish();
                // Other settings changes restart the activity. The top page's name travels as
                // fragment_name, and onResume reopens bookmarks, history or that word from it.
                startActivity(getIntent().putExtra("fragment_name", entry.getName()));
            }
        } else if (requestCode == 2001 && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startLocationUpdates();
        }
    }

    protected void openWord(final String query, boolean populateSuggestion) {
        // Skips the push when the top page already has this name. For example, with "happy" on
        // top, searching "happy" again does nothing, while "sad" pushes a new page.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            openWordIfAbsent(query, populateSuggestion);
        } else {
            BackStackEntry lastBackStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
            if (!(lastBackStackEntry.getName().equals(query))) {
                openWordIfAbsent(query, populateSuggestion);
            }
        }
    }

    protected void openWordIfAbsent(String word, boolean populateSuggestion) {
        // A word is shown when it came from a picked suggestion, or when findLatestWordEntry finds
        // a stored entry for it. Otherwise nothing opens and nothing is reported.
        if (populateSuggestion || AppHelper.findLatestWordEntry(this.realm, word, true) != null) {
            showWordFragment(word);
        }
    }

    public void showWordFragment(String word) {
        if (word != null) {
            try {
                WordDetailFragment wordFragment = new WordDetailFragment();
                Bundle args = new Bundle();
                args.putString("word_details", word);
                wordFragment.setArguments(args);
                // The word is both the fragment tag and the back-stack name. openWord compares
                // against the name, and onActivityResult looks the page up by the tag.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, wordFragment, word).addToBackStack(word).commit();
            } catch (IllegalStateException e) {
                // the transaction can't be committed in the current state
            }
        }
    }

    public void showFragment(Fragment fragment, String tag) {
        BackStackEntry lastBackStackEntry = null;
        // help_fragment skips the duplicate check, so it is always pushed. Any other tag is not
        // pushed again when it already names the top entry.
        if (!tag.equals("help_fragment")) {
            if (fragmentManager.getBackStackEntryCount() > 0)
                lastBackStackEntry = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
        }

        if (lastBackStackEntry == null || !lastBackStackEntry.getName().equals(tag)) {
            try {
                // Any failure to commit is swallowed, so the page is simply not shown.
                fragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(tag).commit();
            } catch (Exception ignore) { /* Not showing fragment */}
        }
    }

    @Override public void onBackPressed() {
        // The last entry is never popped; that would leave an empty container, so the activity
        // finishes instead.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            try {
                fragmentManager.popBackStack();
            } catch (IllegalStateException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            finish();
        }
    }

    @Override protected void onDestroy() {
        // The order is: ad, Realm, back-stack listener, speech engine, location updates, then the
        // receiver, each released before super.onDestroy.
        if (adView != null) adView.destroy();

        // close the realm
        if (realm != null && !realm.isClosed()) realm.close();

        // remove the listener to avoid leaks
        fragmentManager.removeOnBackStackChangedListener(activity);

        if (textToSpeech != null) textToSpeech.shutdown();
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Resumes the ad paused in onPause and keeps it visible, then asks AdHelper to load one.
        updateAdView(adView, false, true);

        try {
            AdHelper.loadAd(activity, adView, ttsButton, new AppSettings(activity), false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // An intent carrying this action opens the map on every resume while location permission
        // is held; the action is not cleared here.
        if (Intent.ACTION_TIME_TICK.equals(action)) {
            if (AppHelper.hasPermissions(activity, null, 99, "To display map Pocket Thesaurus needs location permission",
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                showMap();
            }
        } else if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type) && !sendIntentHandled) {
            if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
                openWord(AppUtils.toSqlLikePattern(intent.getStringExtra(Intent.EXTRA_TEXT)), false);
                intent.removeExtra(Intent.EXTRA_TEXT);
            }
        } else if (intent.getStringExtra("fragment_name") != null) {
            if ((intent.getStringExtra("fragment_name").equalsIgnoreCase("bookmark_fragment"))) {
                showFragment(new BookmarkFragment(), "bookmark_fragment");
            } else if ((intent.getStringExtra("fragment_name").equalsIgnoreCase("history_fragment"))) {
                showFragment(new HistoryFragment(), "history_fragment");
            } else if (!(intent.getStringExtra("fragment_name").equalsIgnoreCase("help_fragment"))) {
                // Any other name is treated as a word. It opens only if a stored entry exists, and
                // the search box shows it either way.
                openWordIfAbsent(intent.getStringExtra("fragment_name"), false);
                setSearchText(intent.getStringExtra("fragment_name"));
            }
            // Removed like the shared text above, so a later resume does not reopen the page.
            intent.removeExtra("fragment_name");
        }

        // This check runs after the chain above, not instead of it, so these actions are handled
        // as well, once: the action is then cleared from the intent.
        if ("action_settings".equals(action)) {
            intent.setAction(null);
            AppHelper.openSettingsScreen(activity, 1001, new AppSettings(activity).isActive());
        } else if ("action_bookmark".equals(action)) {
            intent.setAction(null);
            showFragment(new BookmarkFragment(), "bookmark_fragment");
        } else if ("action_history".equals(action)) {
            intent.setAction(null);
            showFragment(new HistoryFragment(), "history_fragment");
        }

        // Reset here, so only the resume that directly follows onNewIntent skips the shared text.
        sendIntentHandled = false;

        if (textServicesManager != null) {
            // Falls back from English to the device locale, then to no locale with the user's
            // spell-checker language settings, stopping at the first session the manager returns.
            spellCheckerSession = textServicesManager.newSpellCheckerSession(null, Locale.ENGLISH, this, false);
            if (spellCheckerSession == null)
                spellCheckerSession = textServicesManager.newSpellCheckerSession(null, Locale.getDefault(), this, false);
            if (spellCheckerSession == null)
                spellCheckerSession = textServicesManager.newSpellCheckerSession(null, null, this, true);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        String type = intent.getType();

        // Handled here because onResume runs next with the intent set below, and sendIntentHandled
        // stops it from opening the word a second time.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            sendIntentHandled = true;
            openWord(AppUtils.toSqlLikePattern(intent.getStringExtra(Intent.EXTRA_TEXT)), false);
            setSearchText(intent.getStringExtra(Intent.EXTRA_TEXT));
            intent.removeExtra(Intent.EXTRA_TEXT);
        }
        // Without this, getIntent in onResume would still return the intent the activity was first
        // started with.
        setIntent(intent);
    }

    @Override protected void onPause() {
        super.onPause();

        // Closed each pause; onResume opens a new session.
        if (spellCheckerSession != null) spellCheckerSession.close();
        updateAdView(adView, true, true);
    }

    @Override public void onStop() {
        super.onStop();
        // Paired with register in onStart, so @Subscribe methods such as getNetworkInfo receive
        // events only between onStart and onStop.
        EventBus.getDefault().unregister(activity);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // True when the inflated menu has no map item; it is passed to fetchRemoteConfig along
        // with the menu.
        boolean isNotFindMapMenu = menu.findItem(R.id.action_map) == null;

        if (remoteConfig != null) {
            AppUtils.fetchRemoteConfig(activity, menu, "enable_remove_ads", isNotFindMapMenu, remoteConfig);
        }

        // Asks for location permission from the menu only until onRequestPermissionsResult has
        // stored isPermissionCalled, whether or not it was granted.
        if (!AppUtils.getBooleanPref(activity, "isPermissionCalled", false)) {
            AppHelper.hasPermissions(activity, null, 99, "To display map Pocket Thesaurus needs location permission",
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
        }
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_random:
                // The random word is passed as stored, without toSqlLikePattern, unlike typed
                // searches.
                WordGroup randomWord = AppUtils.pickRandomWord(this.realm);
                if (randomWord != null && randomWord.getWord() != null) {
                    openWord(randomWord.getWord(), false);
                }
                return true;
            case R.id.action_bookmark:
                showFragment(new BookmarkFragment(), "bookmark_fragment");
                return true;
            case R.id.action_history:
                showFragment(new HistoryFragment(), "history_fragment");
                return true;
            case R.id.action_map:
                if (AppHelper.hasPermissions(activity, null, 99, "To display map Pocket Thesaurus needs location permission",
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})) {
                    showMap();
                }
                return true;
            case R.id.action_share_app:
                AppUtils.inviteFriendsSafely(activity);
                return true;
            case R.id.action_rateapp:
                AppUtils.openMarketPage(activity, getPackageName());
                return true;
            case R.id.action_removeads:
                startActivity(new Intent(activity, SettingsActivity.class).putExtra("is_settings", false));
                return true;
            case R.id.action_preferences:
                // Uses request code 1001, so the result comes back through onActivityResult.
                AppHelper.openSettingsScreen(activity, 1001, new AppSettings(activity).isActive());
                return true;
            case android.R.id.home:
                // Up behaves exactly like Back: it pops one page or finishes on the last one.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public void onSearch(NameValuePair message) {
        // Messages are dispatched by name and value type; a known name with the wrong value type
        // is ignored. Only thesaurus searches are converted with toSqlLikePattern, while bookmark
        // and history words open only if a stored entry exists.
        if (message.getName().equals("thesaurus_fragment") && message.getValue() instanceof String) {
            openWord(AppUtils.toSqlLikePattern(message.getValue().toString()), false);
        } else if (message.getName().equals("bookmark_fragment") && message.getValue() instanceof RecentSearch) {
            openWordIfAbsent(((RecentSearch) message.getValue()).getWord(), false);
        } else if (message.getName().equals("history_fragment") && message.getValue() instanceof WordEntry) {
            openWordIfAbsent(((WordEntry) message.getValue()).getWord(), false);
        } else if (message.getName().equals("setSearchView") && message.getValue() instanceof String) {
            setSearchText(message.getValue().toString());
        }
    }

    public void setSearchText(String word) {
        // Detaching the watcher keeps this text change from being handled as typing; the cursor is
        // then moved to the end and the dropdown closed.
        searchView.removeTextChangedListener(searchTextWatcher);
        searchView.setText(word);
        searchView.addTextChangedListener(searchTextWatcher);
        searchView.setSelection(searchView.getText().length());
        searchView.dismissDropDown();
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Re-runs the back-stack handler so the search box, menu and Up button match the
            // restored top page.
            onBackStackChanged();
        }
    }

    @Override public void onBackStackChanged() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // The search box is hidden only while the map is on top.
        searchView.setVisibility(fragment instanceof MapFragment ? View.GONE : View.VISIBLE);

        if (fragmentManager.findFragmentById(R.id.fragment_container) instanceof BookmarkFragment
                || fragmentManager.findFragmentById(R.id.fragment_container) instanceof HelpFragment
                || fragmentManager.findFragmentById(R.id.fragment_container) instanceof HistoryFragment)
            setSearchText("");
        supportInvalidateOptionsMenu();
        // Up is hidden only on the help page.
        boolean enableHomeButton = !(fragmentManager.findFragmentById(R.id.fragment_container) instanceof HelpFragment);
        getActionBarCompat().setDisplayHomeAsUpEnabled(enableHomeButton);
    }

    /**
     * The first engine offered is kept; later ones are ignored and the kept one is returned, so
     * callers should use the return value. It is shut down in onDestroy.
     */
    public synchronized TextToSpeech setTextToSpeech(TextToSpeech textToSpeech) {
        if (this.textToSpeech == null)
            this.textToSpeech = textToSpeech;

        return this.textToSpeech;
    }

    @Override public void onStart() {
        super.onStart();
        EventBus.getDefault().register(activity);
        // A deep link whose parameters include "word" opens that word directly, without
        // toSqlLikePattern. A missing key raises JSONException, which is ignored.
        Branch.getInstance().initSession((referringParams, error) -> {
            try {
                if (error == null && referringParams.get("word") != null) {
                    openWord(referringParams.get("word").toString(), false);
                }
            } catch (JSONException ignore) {
                // word extra couldn't be found
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * pause chooses between pause and resume; shouldShow sets visibility. Both callers pass true,
     * so the ad stays visible.
     */
    private void updateAdView(AdView adView, boolean pause, boolean shouldShow) {
        if (adView != null) {
            if (pause) {
                adView.pause();
            } else {
                adView.resume();
            }

            adView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Any posted NetworkInfo for a Wi-Fi or mobile connection triggers an anonymous sign-in and a
     * new ad load; other types and null are ignored.
     */
    @Subscribe public void getNetworkInfo(NetworkInfo info) {
        if (info != null && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            try {
                signInAnonymously();
                AdHelper.loadAd(activity, adView, ttsButton, new AppSettings(activity), false);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    @Override public void onGetSuggestions(SuggestionsInfo[] suggestionsInfos) {
        int numberOfSuggestions;
        // Counts the SuggestionsInfo entries that had at least one suggestion; zero leaves the
        // current adapter in place.
        int count = 0;
        // one "word" condition per suggestion, joined into a single query
        RealmQuery<WordGroup> query = this.realm.where(WordGroup.class);
        for (SuggestionsInfo suggestionsInfo : suggestionsInfos) {
            numberOfSuggestions = suggestionsInfo.getSuggestionsCount();
            for (int i = 0; i < numberOfSuggestions; i++) {
                // Within one entry, the first suggestion adds a plain condition and each later one
                // is preceded by or(). For example, ["cat", "cart"] gives word == cat OR word ==
                // cart, both case-insensitive.
                if (i == 0) {
                    count++;
                    query.equalTo("word", suggestionsInfo.getSuggestionAt(i), Case.INSENSITIVE);
                } else {
                    query.or();
                    query.equalTo("word", suggestionsInfo.getSuggestionAt(i), Case.INSENSITIVE);
                }
            }
        }

        if (count != 0) {
            // Duplicate words are dropped. The results replace the adapter, which is then filtered
            // with the text currently in the box.
            query.distinct("word");
            RealmResults<WordGroup> entries = query.findAll();
            suggestionAdapter = new SuggestionAdapter(activity, entries);
            searchView.setAdapter(suggestionAdapter);
            Filter filter = suggestionAdapter.getFilter();
            filter.filter(searchView.getText(), null);
        }
    }

    @Override public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) { /* Do nothing ONLY implementation of interface method */}

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 99 is the code every location permission request here uses. The map opens when fine
        // location is granted, and the flag is stored whatever the outcome.
        if (requestCode == 99) {
            for (int index = 0; index < permissions.length; index++) {
                String permission = permissions[index];
                int grantResult = grantResults[index];
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResult == PackageManager.PERMISSION_GRANTED) {
                    showMap();
                }
            }
            AppUtils.putBooleanPref(activity, "isPermissionCalled", true);
        }
    }

    private void showMap() {
        // With no manager yet, this call only starts updates, and the map is not shown. Later
        // calls check that a provider is on, then connectivity, signing in anonymously first if no
        // user is signed in.
        if (locationManager == null) {
            startLocationUpdates();
        } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // 2001 brings the user back to onActivityResult, which restarts updates if GPS is now
            // on.
            AppHelper.showDialogThenOpenAppSettings(activity, null, null, "Your GPS seems to be disabled. To show map please enable it.", 2001, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else if (AppUtils.isNetworkAvailable(activity)) {
            if (FirebaseAuth.getInstance().getCurrentUser() == null)
                signInAnonymously();
            Fragment fragment = new MapFragment();
            fragment.setArguments(new Bundle());
            showFragment(fragment, "map_fragment");
        } else {
            Toast.makeText(activity, "Need Internet connectivity", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings({ "UnusedReturnValue", "MissingPermission" }) private void startLocationUpdates() {
        // Both fine and coarse permissions are required; without either, nothing starts and
        // locationManager stays null.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Each provider is registered only if the device has it and it is enabled. Minimum
            // time and distance of 0 deliver every update to the shared listener.
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)
                    && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            }

            // The market partner starts only when the remote config flag enable_mobi is true and
            // both location permissions are held.
            if (remoteConfig != null && remoteConfig.getBoolean("enable_mobi")) {
                marketPartner = new MarketPartner.Builder(activity).setSandBox(false).build();
                marketPartner.start();
            }
        }
    }
}
