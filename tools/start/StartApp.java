/*
 * Runs the app headlessly: it builds the splash activity, steps the paused main looper until some
 * activity is started, and builds that activity from the captured intent. It then optionally
 * submits a search, lets the looper run posted work, and dumps the visible text of the window's
 * view tree to standard output. Nothing is asserted; the printed text is the result.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elratra.app.pocketthesaurus.R;
import com.elratra.app.pocketthesaurus.display.ActivitySplash;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric as the host starts the app from its launcher
 * (BaseApplication, ActivitySplash, then the activity that the splash starts), types the word
 * given as -Dword=... into the search box and presses search, and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent next = null;
        // At most 600 steps of 50 ms, so 30 s of looper time, are waited. If no intent with a
        // component arrives by then, the next step dereferences null and the run fails.
        for (int i = 0; i < 600 && (next == null || next.getComponent() == null); i++) {
            // Advancing the looper clock runs the splash's delayed or posted work, which is what
            // eventually starts the next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The captured intent is passed on so the new activity sees its extras; setup drives it
        // through create, start and resume and makes it visible.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();

        String word = System.getProperty("word", "");
        if (!word.isEmpty()) {
            TextView search = screen.findViewById(R.id.edittext_search);
            search.setText(word);
            // Calls the box's editor-action listener as the keyboard's search key would; with no
            // -Dword the screen is printed as first shown.
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // Gives posted results, such as query listeners delivered through the looper, time to
        // update the views before printing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    /**
     * Prints depth-first in view order; a view that is INVISIBLE or GONE hides its whole subtree,
     * and empty TextViews print nothing. Edit boxes and buttons are TextViews, so the typed word
     * and button labels also print.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
