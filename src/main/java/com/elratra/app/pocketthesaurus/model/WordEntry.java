/*
 * Realm-persisted word entry with text, time and bookmark fields, whose identity is the word
 * alone. equals and hashCode compare only word, so two entries with different ids but the same
 * word are equal and count as one in a HashSet or as a HashMap key. Only word, timestring and
 * timeLong have setters.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmObject;

public class WordEntry extends RealmObject {

    private int id;

    public WordEntry() {
    }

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

    public void setWord(String word) {
        this.word = word;
    }

    public void setTimestring(String timestring) {
        this.timestring = timestring;
    }

    public void setTimeLong(long timeLong) {
        this.timeLong = timeLong;
    }

    /**
     * Both entries must have a non-null word: getWord().equals is called directly, so a null word
     * throws NullPointerException.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // instanceof also accepts subclasses of WordEntry and rejects null without a separate
        // check.
        if (!(object instanceof WordEntry)) {
            return false;
        }

        WordEntry other = (WordEntry) object;
        return this.getWord().equals(other.getWord());
    }

    @Override
    public int hashCode() {
        // Hashing only word keeps hashCode consistent with equals; for the word "a" (hash 97) the
        // result is 31*17+97 = 624.
        int result = 17;
        result = 31 * result + getWord().hashCode();
        return result;
    }
}
