/*
 * Stand-in for Firebase Realtime Database: a read of one node, children in key order, optionally
 * only the last few. Listeners are called on the main thread, after the call returns.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String[] keys;
    private final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.keys = path.split("/");
        this.limit = limit;
    }

    /**
     * A limit of zero or less means no limit here, while the library rejects it.
     */
    public Query limitToLast(int limit) {
        return new Query(database, String.join("/", keys), limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            value = copy(node());
        }
        if (value instanceof Map && limit > 0) {
            // Keys sort as plain strings here, so "10" comes before "9"; the library sorts integer
            // keys numerically first.
            TreeMap<String, Object> children = new TreeMap<>((Map<String, Object>) value);
            List<String> order = new ArrayList<>(children.keySet());
            Map<String, Object> last = new HashMap<>();
            for (String key : order.subList(Math.max(0, order.size() - limit), order.size())) {
                last.put(key, children.get(key));
            }
            value = last;
        }
        DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private Object node() {
        Object node = database.root;
        for (String key : keys) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
