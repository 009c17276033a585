/*
 * Stand-in for Cloud Functions: a failed call, with its status code.
 */
package com.google.firebase.functions;

public class FirebaseFunctionsException extends Exception {
    /**
     * Only three codes exist here; the Firebase enum has more, such as INTERNAL and UNAVAILABLE.
     */
    public enum Code {
        NOT_FOUND,
        INVALID_ARGUMENT,
        UNAUTHENTICATED
    }

    private final Code code;

    public FirebaseFunctionsException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
