/*
 * Stand-in for Realm Java (io.realm): base of the stored model classes. A managed object knows
 * the store that holds it.
 */
package io.realm;

public abstract class RealmObject {
    transient Store store;

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        // Works outside a write transaction; Realm throws there.
        store.remove(this);
    }
}
