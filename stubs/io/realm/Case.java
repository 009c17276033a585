/*
 * Stand-in for Realm Java (io.realm), which needs its Gradle bytecode transformer and Android-only
 * native code: a small file-backed object store with the calls this app makes.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
