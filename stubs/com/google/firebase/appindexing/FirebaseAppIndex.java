/*
 * Stand-in for Firebase App Indexing: the on-device index service is not rebuilt; update logs how
 * many documents the app whose context it was given sent.
 */
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private final Context context;

    private FirebaseAppIndex(Context context) {
        this.context = context;
    }

    public static FirebaseAppIndex getInstance(Context context) {
        return new FirebaseAppIndex(context.getApplicationContext());
    }

    public Task<Void> update(Indexable... indexables) {
        Log.i("FirebaseAppIndex", context.getPackageName() + " update with " + indexables.length + " documents");
        return Tasks.forResult(null);
    }
}
