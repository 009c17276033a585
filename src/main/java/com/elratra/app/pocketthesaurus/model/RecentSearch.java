/*
 * Realm-persisted record of one searched word with its time as text and as a long. It has no id
 * field. RecentSearchSerializer writes all three fields to JSON.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

public class RecentSearch extends RealmObject {

    private String word;
    private String timestring;
    private long timeLong;

    public String getWord() {
        return word;
    }

    public String getTimestring() {
        return timestring;
    }

    public long getTimeLong() {
        return timeLong;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setTimestring(String timestring) {
        this.timestring = timestring;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }
}
