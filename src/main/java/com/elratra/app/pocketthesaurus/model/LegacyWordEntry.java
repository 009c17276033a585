/*
 * Read-only Realm model of a word entry with the same nine fields as WordEntry. It has only
 * getters, so its values come from what Realm has stored. LegacyWordEntrySerializer writes every
 * one of those values to JSON.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

@Deprecated
public class LegacyWordEntry extends RealmObject {

    public LegacyWordEntry() {
    }

    private int id;
    private String word;
    private String type;
    private String meaning;
    private String synonym;
    private String antonym;
    private String bookmark;
    private String timestring;
    private long timeLong;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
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

    public String getBookmark() {
        return bookmark;
    }

    public String getTimestring() {
        return timestring;
    }

    public long getTimeLong() {
        return timeLong;
    }
}
