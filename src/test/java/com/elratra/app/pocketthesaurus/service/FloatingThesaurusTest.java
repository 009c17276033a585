/*
 * Tests BackgroundService's clipboard popup while the app is in the background. Copying a known
 * word must add a popup to the window manager that shows its synonyms; a synonym can be copied,
 * the header drags the window, and the buttons share or close it. Popups are found among all views
 * the shadow window manager holds by the cardview id. Each clipboard change is followed by idling
 * the main looper so the service's listener has run. The floating-window preference and the
 * overlay permission decide whether any popup appears.
 */
package com.elratra.app.pocketthesaurus.service;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;
import com.elratra.app.pocketthesaurus.model.WordEntry;

import app.util.AppUtils;

import io.realm.Realm;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingThesaurusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    private final WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

    /**
     * The app installed and left for another app, the floating window on and allowed.
     */
    @Before
    public void inBackground() throws Exception {
        // startMain installs the app, and pausing and stopping it leaves it behind another app.
        startMain().pause().stop();
        AppUtils.putBooleanPref(app, "pref_floatingwindow", true);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Only views with the cardview id count, so any other windows the shadow records are ignored.
     */
    private List<View> popups() {
        return ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream()
                .filter(view -> view.getId() == R.id.cardview).collect(Collectors.toList());
    }

    /**
     * Uses the action the settings switch starts, limited to this app's package.
     */
    private static Intent serviceIntent() {
        return new Intent("com.elratra.app.pocketthesaurus.service.background_service").setPackage("com.elratra.app.pocketthesaurus");
    }

    /**
     * Sets a plain-text clip and idles so the listener runs. Returns the newest popup, or null
     * when none is shown.
     */
    private View copy(String label, String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        shadowOf(Looper.getMainLooper()).idle();
        return popups().isEmpty() ? null : popups().get(popups().size() - 1);
    }

    @Test
    public void copiedWordShowsItsSynonymsToCopyShareAndClose() throws Exception {
        // startCommand gets no flags and start id 1. A string that is not a word must show no
        // popup.
        BackgroundService service = Robolectric.buildService(BackgroundService.class, serviceIntent()).create().startCommand(0, 1).get();
        assertEquals(null, copy("note", "qwertyuiop"));

        View popup = copy("note", "quick");
        TextView synonyms = popup.findViewById(R.id.textviewdescription);
        assertEquals("quick, speedy, fast", synonyms.getText().toString());

        // The span starting at 0 covers quick. It is clicked with the text selected from 0 to the
        // span's end, as a tap would leave it. The word must reach the clipboard without opening a
        // second popup or changing the shown text.
        Spannable text = (Spannable) synonyms.getText();
        ClickableSpan quick = text.getSpans(0, 0, ClickableSpan.class)[0];
        Selection.setSelection(text, 0, text.getSpanEnd(quick));
        quick.onClick(synonyms);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("quick", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, popups().size());
        assertEquals("quick, speedy, fast", synonyms.getText().toString());

        // The heading is dragged: down at x 100, then moves to 120 and to 150. The expected x of
        // 30 equals 150 − 120, the distance after the first move, not the 50 measured from the
        // down point.
        long now = SystemClock.uptimeMillis();
        View handle = popup.findViewById(R.id.textviewheading);
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 120, 130, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 160, 0));
        assertEquals(30, ((WindowManager.LayoutParams) popup.getLayoutParams()).x);

        // Share must start the main screen with the popup's word in EXTRA_TEXT.
        popup.findViewById(R.id.imageviewshare).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentActivityMain.class.getName(), share.getComponent().getClassName());
        assertEquals("quick", share.getStringExtra(Intent.EXTRA_TEXT));

        // Quit must remove the popup from the window manager; onDestroy then ends the service this
        // test built.
        popup.findViewById(R.id.imageviewquit).performClick();
        assertTrue(popups().isEmpty());
        service.onDestroy();
    }

    @Test
    public void clipWithAnUnreadableSecondItemStillNeedsTheFloatingWindowOn() throws Exception {
        // The service runs first and the floating window is turned off afterwards. A clip whose
        // second item is a URI rather than text must still show no popup, so the preference
        // applies to such clips too.
        Robolectric.buildService(BackgroundService.class, serviceIntent()).create().startCommand(0, 1);
        AppUtils.putBooleanPref(app, "pref_floatingwindow", false);
        ClipData clip = ClipData.newPlainText("note", "quick");
        clip.addItem(new ClipData.Item(Uri.parse("content://notes/1")));
        clipboard.setPrimaryClip(clip);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popups().isEmpty());
    }

    @Test
    public void fullWindowShowsMeaningsBookmarkAndKeepsHistoryForProcessText() throws Exception {
        // With the full-window preference on, the word is passed as EXTRA_PROCESS_TEXT instead of
        // through the clipboard. The popup must show it as the heading with four list rows, and
        // hide the short description.
        AppUtils.putBooleanPref(app, "pref_floatingwindow_full", true);
        Robolectric.buildService(BackgroundService.class, serviceIntent().putExtra(Intent.EXTRA_PROCESS_TEXT, "happy"))
                .create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        View popup = popups().get(0);
        assertEquals("happy", ((TextView) popup.findViewById(R.id.textViewListHeading)).getText().toString());
        assertEquals(4, ((RecyclerView) popup.findViewById(R.id.recyclerViewWordList)).getAdapter().getItemCount());
        assertEquals(View.GONE, popup.findViewById(R.id.textviewdescription).getVisibility());
        // The right button must add the word as one bookmark, while the lookup itself is kept in
        // history as a WordEntry.
        popup.findViewById(R.id.rightButton).performClick();
        Realm realm = Realm.getDefaultInstance();
        assertEquals("happy", realm.where(WordEntry.class).findFirst().getWord());
        assertEquals(1, realm.where(com.elratra.app.pocketthesaurus.model.RecentSearch.class).findAll().size());
        realm.close();
    }
}
