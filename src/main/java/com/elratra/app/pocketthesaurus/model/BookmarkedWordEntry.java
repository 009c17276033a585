/*
 * Realm-persisted record of a bookmarked word, holding its word, type, meaning, synonym, antonym
 * and bookmark marker as strings, and its time both as text and as a long.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

public class BookmarkedWordEntry extends RealmObject {

    private int id;

    public BookmarkedWordEntry() {
    }

    // Stored by Realm only; no accessors are exposed.
    private String word;
    private String type;
    private String meaning;
    private String synonym;
    private String antonym;
    private String bookmark;
    private String timestring;
    private long timeLong;

}
