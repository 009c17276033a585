/*
 * Runs the app as from the launcher inside Robolectric tests. await alternates advancing the
 * paused main looper with real sleeps so background threads can finish. awaitStartedActivity uses
 * await to catch the next activity the application starts, and startMain chains both to follow the
 * splash screen through to a resumed main screen. Other tests call startMain first so the
 * dictionary the splash copies on a first start is in place.
 */
package com.elratra.app.pocketthesaurus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elratra.app.pocketthesaurus.display.ActivitySplash;
import com.elratra.app.pocketthesaurus.display.FragmentActivityMain;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a device would: launcher start, then the screen that the start opens.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Runs the main looper until the condition holds, while background work goes on.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each of the 600 rounds idles 50 ms of looper time and sleeps 50 ms of real time, so the
        // wait gives up after roughly 600 × 100 ms, about a minute. The looper idle runs delayed
        // main-thread work, and the sleep lets worker threads progress.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Timed out");
    }

    public static Intent awaitStartedActivity() throws InterruptedException {
        // The one-element array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes it from the queue, so calling it again after await returns would miss it.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Starts from the launcher (ActivitySplash, which copies the dictionary on a first start) and
     * returns the main screen it opens, resumed.
     */
    public static ActivityController<FragmentActivityMain> startMain() throws InterruptedException {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        Intent main = awaitStartedActivity();
        // The splash may start other activities, or intents with no component, before the main
        // screen. Those are skipped until an intent naming FragmentActivityMain arrives.
        while (main.getComponent() == null || !main.getComponent().getClassName().equals(FragmentActivityMain.class.getName())) {
            main = awaitStartedActivity();
        }
        // The main screen is built from the splash's own intent so any extras the splash put in it
        // reach the activity. The final idle runs work posted during setup.
        ActivityController<FragmentActivityMain> controller = Robolectric.buildActivity(FragmentActivityMain.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
