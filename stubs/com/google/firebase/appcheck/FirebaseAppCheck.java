/*
 * Stand-in for Firebase App Check: keeps the provider factory it is given; no attestation is made.
 */
package com.google.firebase.appcheck;

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

public class FirebaseAppCheck {
    private static final FirebaseAppCheck INSTANCE = new FirebaseAppCheck();
    private PlayIntegrityAppCheckProviderFactory factory;

    public static FirebaseAppCheck getInstance() {
        return INSTANCE;
    }

    public void installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory factory) {
        this.factory = factory;
    }
}
