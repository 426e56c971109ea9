/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Google Play services).
 * Play services is a client of Google's apps and servers, which this machine lacks, so this plain
 * class of our own holds the account the sign-in screen returned.
 */
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account.
 */
public final class GoogleSignInAccount {

    private final String email;
    private final String id;
    private final String displayName;

    GoogleSignInAccount(String email, String id, String displayName) {
        this.email = email;
        this.id = id;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
