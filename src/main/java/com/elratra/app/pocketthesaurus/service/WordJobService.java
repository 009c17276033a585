package com.elratra.app.pocketthesaurus.service;

import android.content.Context;
import android.os.Build;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.util.AppHelper;
import app.util.AppUtils;

public class WordJobService extends Worker {
    private Context context;

    public WordJobService(Context appContext, WorkerParameters params) {
        super(appContext, params);
        context = appContext;
    }

    @Override
    public Result doWork() {
        // finally runs after success and failure alike. On API 26+ pref_wordday_set is cleared
        // and then the next word-of-day run is scheduled either way.
        try {
            AppHelper.showWordOfDayNotification(getApplicationContext());
            return Result.success();
        } catch (Exception ignored) {
            return Result.failure();
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppUtils.putBooleanPref(context, "pref_wordday_set", false);
                AppHelper.scheduleWordOfDay(context, true);
            }
        }
    }
}
