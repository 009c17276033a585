/*
 * Mutable name-to-value holder. Its value is an untyped Object, so a reader must cast it back to
 * whatever type the writer stored.
 */
package com.elratra.app.pocketthesaurus.model;

public class NameValuePair {

    private String name;
    private Object value;

    public NameValuePair() {
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
