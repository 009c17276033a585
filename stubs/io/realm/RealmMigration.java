/*
 * Stand-in for Realm Java (io.realm): run when a file's schema version is older than the
 * configuration's.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
