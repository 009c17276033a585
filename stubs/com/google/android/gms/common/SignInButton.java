/*
 * Stand-in for Google Sign-In's button: a plain button that says so.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.google.android.gms.common.api.Scope;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in");
    }

    public void setScopes(Scope[] scopes) {
    }
}
