/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInApi (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own reads the account from the extras of the sign-in screen's result intent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Starts Google sign-in and reads its result. The sign-in screen is whatever answers
 * ACTION_SIGN_IN; it returns the account as the EXTRA_* string extras of its result intent.
 */
public final class GoogleSignInApi {

    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Result extra with the account's email. */
    public static final String EXTRA_EMAIL = "email";
    /** Result extra with the account's id; without it the sign-in failed. */
    public static final String EXTRA_ID = "id";
    /** Result extra with the account's display name. */
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private GoogleSignInAccount signedInAccount;

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * Succeeds with the account in data's extras when they hold EXTRA_ID; fails with no account
     * for a null intent or one without EXTRA_ID.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_DISPLAY_NAME));
        signedInAccount = account;
        return new GoogleSignInResult(account);
    }

    /**
     * Forgets the signed-in account.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new PendingResult<>(new Status(0));
    }

    /**
     * The account of the last successful sign-in, or null after signOut; lets a test see both.
     */
    public GoogleSignInAccount getSignedInAccount() {
        return signedInAccount;
    }
}
