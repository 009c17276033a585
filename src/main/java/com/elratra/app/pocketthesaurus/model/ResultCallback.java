/*
 * Single-method callback that hands back a result as an untyped Object.
 */
package com.elratra.app.pocketthesaurus.model;

public interface ResultCallback {
    void onResult(Object sourceObject);
}
