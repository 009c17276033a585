/*
 * Stand-in for Firebase App Indexing: the on-device index service is not rebuilt; update logs how
 * many documents it was given.
 */
package com.google.firebase.appindexing;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance(Context context) {
        return INSTANCE;
    }

    public Task<Void> update(Indexable... indexables) {
        Log.i("FirebaseAppIndex", "update with " + indexables.length + " documents");
        return Tasks.forResult(null);
    }
}
