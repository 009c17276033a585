/*
 * Plain holder of a word, its coordinates and a time, set once through the constructor; it has no
 * setters.
 */
package com.elratra.app.pocketthesaurus.model;

/**
 * One searched word with the place it was searched from, as uploaded to and read from "map".
 */
public class DataMapModel {

    /**
     * MapFragment shows these coordinates with four decimals.
     */
    private double latitude;
    private double longitude;
    private long time;
    private String word;

    public DataMapModel(double latitude, double longitude, long time, String word) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.word = word;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getWord() {
        return word;
    }
}
