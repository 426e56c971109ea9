/*
 * Stand-in for com.facebook.AccessToken (Facebook SDK). The Facebook SDK is a client of Facebook's
 * app and servers, which this machine lacks, so this plain class of our own carries a token string
 * and the profile the stand-in login screen returned, which GraphRequest answers from.
 */
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A logged-in user's token and profile fields (id, name, email, gender as given).
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final Map<String, String> profile;

    public AccessToken(String token, Map<String, String> profile) {
        this.token = token;
        this.profile = Collections.unmodifiableMap(new LinkedHashMap<>(profile));
    }

    /**
     * The token of the last login, or null after LoginManager.logOut().
     */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return profile.get("id");
    }

    Map<String, String> getProfile() {
        return profile;
    }
}
