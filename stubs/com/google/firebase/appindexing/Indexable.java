/*
 * Stand-in for Firebase App Indexing: one document for the device's search index.
 */
package com.google.firebase.appindexing;

public interface Indexable {
}
