/*
 * Realm model tying a word and its id to a RealmList of SimpleWordEntry meanings. It has no setter
 * for the list, so callers reach the list only through getMeaningsRealmList.
 */
package com.elratra.app.pocketthesaurus.model;

import io.realm.RealmList;
import io.realm.RealmObject;

public class SimpleWordGroup extends RealmObject {

    public SimpleWordGroup() {
    }

    private int id;
    private String word;
    private RealmList<SimpleWordEntry> meanings;

    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public RealmList<SimpleWordEntry> getMeaningsRealmList() {
        return meanings;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWord(String word) {
        this.word = word;
    }

}
