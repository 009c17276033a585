/*
 * Orders four user levels from NEW to VETERAN, each holding an integer code from 101 to 104.
 */
package com.elratra.app.pocketthesaurus.model;

public enum UserLevel {
    NEW(101),
    MEDIUM(102),
    ADVANCED(103),
    VETERAN(104);

    private int code;

    private UserLevel(int code) {
        this.code = code;
    }
}
