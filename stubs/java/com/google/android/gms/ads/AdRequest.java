/*
 * Stand-in for com.google.android.gms.ads.AdRequest (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this class of our own is an
 * empty request.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public final class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an empty request.
     */
    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
