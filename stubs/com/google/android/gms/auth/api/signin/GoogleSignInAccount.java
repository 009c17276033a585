/*
 * Stand-in for Google Sign-In: the signed-in account.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
