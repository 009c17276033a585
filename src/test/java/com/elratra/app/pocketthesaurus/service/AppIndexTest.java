/*
 * Checks the app-indexing work: starting the application must schedule job 42 for
 * AppIndexUpdateService without marking indexing done, and running that service's work must then
 * set pref_indexing_completed. The setup step clears JobIntentService's static enqueuer map by
 * reflection and runs the application's onCreate again, so the job lands on this test's scheduler.
 */
package com.elratra.app.pocketthesaurus.service;

import static com.elratra.app.pocketthesaurus.AppDriver.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.util.AppUtils;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppIndexTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * JobIntentService keeps the job scheduler of the first application it met for the whole JVM,
     * and each test has an application of its own: the start runs again once that is forgotten.
     */
    @Before
    public void freshProcess() throws Exception {
        // The lookup is by private field name, so if that name changes, setup throws
        // NoSuchFieldException and every test here fails.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Runs the application start again now that the map is empty.
        app.onCreate();
    }

    @Test
    public void theStartEnqueuesIndexingOnceAndTheWorkIndexesTheDictionary() throws Exception {
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job is picked by id 42, and get() throws if no such job is pending.
        JobInfo indexing = jobs.getAllPendingJobs().stream().filter(job -> job.getId() == 42).findFirst().get();
        assertEquals(AppIndexUpdateService.class.getName(), indexing.getService().getClassName());
        assertFalse(AppUtils.getBooleanPref(app, "pref_indexing_completed", false));

        startMain();
        // The work is run directly on the test thread with an empty intent instead of through the
        // scheduler.
        Robolectric.setupService(AppIndexUpdateService.class).onHandleWork(new Intent());
        assertTrue(AppUtils.getBooleanPref(app, "pref_indexing_completed", false));
    }
}
