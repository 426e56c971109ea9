/*
 * Stand-in for com.facebook.login.LoginResult (Facebook SDK). The Facebook SDK is a client of
 * Facebook's app and servers, which this machine lacks, so this plain class of our own only holds
 * the token of a successful stand-in login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A successful login.
 */
public final class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
