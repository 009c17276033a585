/*
 * Realm model grouping a word and its id with a RealmList of CompressedWordEntry meanings. Like
 * SimpleWordGroup, it has no setter for the list, so the list is reached through
 * getMeaningsRealmList.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class WordGroup extends RealmObject {

    public WordGroup() {
    }

    private int id;
    private String word;
    private RealmList<CompressedWordEntry> meanings;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public RealmList<CompressedWordEntry> getMeaningsRealmList() {
        return meanings;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
