/*
 * Read-only value holder describing a word collection through its label, counts, position,
 * revision, version, language, dictionary name and page number. It has only getters and nothing in
 * it sets the fields, so a new instance has null strings and zero for each int.
 */
package com.elratra.app.pocketthesaurus.model;

public class WordMetadata {

    private String label;

    private int wordCount;
    private int position;
    private int revision;
    private int version;

    private String language;
    private String dictionaryName;
    private int pageNumber;

    public String getLabel() {
        return label;
    }

    public int getWordCount() {
        return wordCount;
    }

    public int getPosition() {
        return position;
    }

    public int getRevision() {
        return revision;
    }

    public int getVersion() {
        return version;
    }

    public String getLanguage() {
        return language;
    }

    public String getDictionaryName() {
        return dictionaryName;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
