/*
 * Value holder for a ranked link with a title and a url. It has only getters, and nothing in the
 * class sets its fields.
 */
package com.elratra.app.pocketthesaurus.model;

public class ThesaurusLink {

    private int rank;
    private String title;
    private String url;

    public int getRank() {
        return rank;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
