/*
 * Stand-in for Realm Java (io.realm): the store's file can't be read or written.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message, Throwable cause) {
        super(message, cause);
    }
}
