/*
 * Stand-in for Realm Java (io.realm): an unrecoverable store error.
 */
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String message) {
        super(message);
    }
}
