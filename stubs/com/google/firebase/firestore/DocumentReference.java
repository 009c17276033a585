/*
 * Stand-in for Cloud Firestore: a document path; set replaces the document, get reads it.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore) {
            Map<String, Object> data = firestore.documents.get(path);
            // The task is already complete on return; Firestore's completes later, once the cache
            // or server answers.
            return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
        }
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (firestore) {
            firestore.documents.put(path, new HashMap<>(data));
        }
        return Tasks.forResult(null);
    }

    @Override
    public String toString() {
        return path;
    }
}
