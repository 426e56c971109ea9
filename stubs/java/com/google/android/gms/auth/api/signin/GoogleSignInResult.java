/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInResult (Google Play services).
 * Play services is a client of Google's apps and servers, which this machine lacks, so this plain
 * class of our own tells whether the sign-in screen returned an account.
 */
package com.google.android.gms.auth.api.signin;

/**
 * The outcome of a sign-in: successful exactly when it has an account.
 */
public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
