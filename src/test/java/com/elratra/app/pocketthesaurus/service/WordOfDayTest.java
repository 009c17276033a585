/*
 * Checks the two word-of-the-day paths. The app start must enqueue one WorkManager job tagged Word
 * of the day. Running WordJobService must post notification 2 with a word from the current
 * AppConstantsG group, move save_group to the next group and enqueue a new request under the same
 * unique name. On older devices an alarm must do the same through its pending intent. group
 * collects the expected words by id, and wordOfTheDay reads the posted text after checking its
 * title.
 */
package com.elratra.app.pocketthesaurus.service;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.elratra.app.pocketthesaurus.model.WordGroup;
import com.elratra.app.pocketthesaurus.util.AppConstantsG;

import app.util.AppHelper;
import app.util.AppUtils;

import io.realm.Realm;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordOfDayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * The words of the given day group of AppConstantsG.
     */
    private static Set<String> group(int[] ids) {
        // Ids with no WordGroup row are skipped, so the set can be smaller than the array.
        Set<String> words = new HashSet<>();
        // Opens its own Realm and closes it before returning, so the caller holds no open
        // instance.
        Realm realm = Realm.getDefaultInstance();
        for (int id : ids) {
            WordGroup word = realm.where(WordGroup.class).equalTo("id", id).findFirst();
            if (word != null) {
                words.add(word.getWord());
            }
        }
        realm.close();
        return words;
    }

    private String wordOfTheDay() {
        Notification notification = shadowOf(notifications).getNotification(2);
        assertEquals("Word of the day", notification.extras.getString(Notification.EXTRA_TITLE));
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void theStartSchedulesTheWorkerThatPostsAWordOfTodaysGroup() throws Exception {
        startMain();
        List<WorkInfo> scheduled = WorkManager.getInstance(app).getWorkInfosByTag("Word of the day").get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        // The worker is built by hand with a fresh id and the tag, and doWork runs on the test
        // thread.
        WordJobService worker = new WordJobService(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of("Word of the day"),
                new WorkerParameters.RuntimeExtras(), 1, Executors.newSingleThreadExecutor(), null, null, null, null));
        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // The word must come from group G1, and save_group must then read 2.
        assertTrue(group(AppConstantsG.G1).contains(wordOfTheDay()));
        assertEquals(2, AppUtils.getIntPref(app, "save_group"));
        // The unique work now holds a new enqueued request with a different id, so the job
        // schedules its next run itself.
        WorkInfo next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Word of the day").get().get(0);
        assertNotEquals(scheduled.get(0).getId(), next.getId());
        assertEquals(WorkInfo.State.ENQUEUED, next.getState());
    }

    @Test
    public void theAlarmOfOlderDevicesPostsTheWordThroughTheReceiver() throws Exception {
        startMain();
        // With pref_wordday_set false and save_group at 182, the alarm must bring a word from G182
        // and then move save_group on to 183.
        AppUtils.putBooleanPref(app, "pref_wordday_set", false);
        AppUtils.putIntPref(app, "save_group", 182);
        AppHelper.setWordOfDayAlarm(app, true);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm leaves the alarm in place to measure its delay, which must be
        // within one day. getNextScheduledAlarm then takes it so its pending intent can be sent.
        long delay = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertTrue(delay > 0 && delay <= AlarmManager.INTERVAL_DAY);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(group(AppConstantsG.G182).contains(wordOfTheDay()));
        assertEquals(183, AppUtils.getIntPref(app, "save_group"));
    }
}
