/*
 * Stand-in for Firebase Realtime Database: writes one node of the in-memory tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        try {
            Object stored = toStored(value);
            synchronized (database) {
                Map<String, Object> node = database.root;
                for (int i = 0; i < keys.length - 1; i++) {
                    Object child = node.get(keys[i]);
                    if (!(child instanceof Map)) {
                        child = new HashMap<String, Object>();
                        node.put(keys[i], child);
                    }
                    node = (Map<String, Object>) child;
                }
                node.put(keys[keys.length - 1], stored);
            }
            return Tasks.forResult(null);
        } catch (IllegalAccessException e) {
            return Tasks.forException(e);
        }
    }

    private static Object toStored(Object value) throws IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> fields = new HashMap<>();
        // Every non-static field declared on the class itself is read here, private ones too, but
        // neither inherited fields nor getters; the library maps public getters and fields
        // instead.
        for (Field field : value.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.put(field.getName(), toStored(field.get(value)));
            }
        }
        return fields;
    }
}
