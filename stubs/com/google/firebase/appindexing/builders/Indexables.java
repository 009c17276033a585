/*
 * Stand-in for Firebase App Indexing's builders.
 */
package com.google.firebase.appindexing.builders;

public class Indexables {
    public static DigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new DigitalDocumentBuilder();
    }
}
