/*
 * Stand-in for Google Sign-In: the sign-in screen belongs to Google Play services, which is not
 * rebuilt. The sign-in intent asks that service; the account it hands back is read from the
 * result's account-name extra.
 */
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage("com.google.android.gms");
        }

        /**
         * Success here rests only on the account-name extra, not on the sign-in status the library
         * reads from the result.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            return new GoogleSignInResult(email == null ? null : new GoogleSignInAccount(email));
        }
    }
}
