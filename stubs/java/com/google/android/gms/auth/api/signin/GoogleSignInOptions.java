/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions (Google Play services).
 * Play services is a client of Google's apps and servers, which this machine lacks, so this plain
 * class of our own only keeps what the app asks for; the stand-in sign-in returns whatever the
 * sign-in screen gave.
 */
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks for.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);

    private final boolean email;
    private final boolean profile;
    private final String idTokenClientId;

    private GoogleSignInOptions(boolean email, boolean profile, String idTokenClientId) {
        this.email = email;
        this.profile = profile;
        this.idTokenClientId = idTokenClientId;
    }

    /**
     * Builds options starting from a copy of others.
     */
    public static final class Builder {

        private boolean email;
        private boolean profile;
        private String idTokenClientId;

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            idTokenClientId = options.idTokenClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            idTokenClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, idTokenClientId);
        }
    }
}
