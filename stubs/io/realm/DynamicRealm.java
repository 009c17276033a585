/*
 * Stand-in for Realm Java (io.realm): the view of a file that a migration gets, through its schema.
 */
package io.realm;

public class DynamicRealm {
    private final Store store;

    DynamicRealm(Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return store.schema;
    }
}
