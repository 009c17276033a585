/*
 * Stand-in for Firebase App Indexing: a note document with a name, text and url.
 */
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Indexable;

public class DigitalDocumentBuilder {
    private String name;
    private String text;
    private String url;

    public DigitalDocumentBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public DigitalDocumentBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public DigitalDocumentBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public Indexable build() {
        if (name == null || url == null) {
            throw new IllegalStateException("A document needs a name and a url");
        }
        return new Indexable() {
            @Override
            public String toString() {
                return name + " " + url + " " + text;
            }
        };
    }
}
