/*
 * Stand-in for Realm Java (io.realm), which needs its Gradle bytecode transformer and Android-only
 * native code. A Realm is one open handle on a Store, the objects of one file held in memory;
 * handles on the same file share its Store, and each committed transaction rewrites the file.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

public class Realm {
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private Store store;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = Store.open(configuration);
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    static synchronized File filesDir() {
        return applicationContext == null ? null : applicationContext.getFilesDir();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        // Each call gives a separate handle with its own transaction flag; Realm hands one thread
        // its cached, reference-counted instance.
        return new Realm(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /**
     * Rewrites the file without unused space; only possible while no instance has it open.
     */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return Store.compact(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.write();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // Nothing is rolled back here; Realm cancels the failed transaction and discards its
            // changes.
            inTransaction = false;
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        return store.create(clazz);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        store.add(object);
        // Hands back the argument itself; Realm returns a new managed copy and leaves the argument
        // unmanaged.
        return object;
    }

    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json) {
        checkInTransaction();
        List<E> objects = new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        for (E object : objects) {
            store.add(object);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkInTransaction();
        store.clear(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public String getPath() {
        return configuration.getPath();
    }

    public boolean isClosed() {
        return store == null;
    }

    public void close() {
        if (store != null) {
            store.release();
            store = null;
        }
    }

    private void checkOpen() {
        // Only closing is checked; Realm also throws when an instance is used on a thread other
        // than the one that opened it.
        if (store == null) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }
}
