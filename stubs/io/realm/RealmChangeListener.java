/*
 * Stand-in for Realm Java (io.realm): told when results it listens to are loaded.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
