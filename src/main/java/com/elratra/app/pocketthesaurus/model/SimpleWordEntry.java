/*
 * Read-only Realm model for one meaning of a word, holding its type, meaning, synonym and antonym
 * as plain strings. SimpleWordGroup collects these entries, and SimpleWordEntrySerializer writes
 * them out.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

public class SimpleWordEntry extends RealmObject {

    private int id;

    public SimpleWordEntry() {

    }

    private String type;
    private String meaning;
    private String synonym;
    private String antonym;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getSynonym() {
        return synonym;
    }

    public String getAntonym() {
        return antonym;
    }

}
