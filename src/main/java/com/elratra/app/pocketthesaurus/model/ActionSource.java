/*
 * Lists ten action sources as enum constants, each holding a distinct integer code that runs
 * consecutively from 101 for WORD to 110 for FLOAT.
 */
package com.elratra.app.pocketthesaurus.model;

public enum ActionSource {
    WORD(101),
    APP_STORE(102),
    GENERIC(103),
    REFER(104),
    OTHER_APP_STORE(105),
    MAP(106),
    IN_APP(107),
    SUPPORT(108),
    CONSENT(109),
    FLOAT(110);

    private int code;

    private ActionSource(int code) {
        this.code = code;
    }
}
