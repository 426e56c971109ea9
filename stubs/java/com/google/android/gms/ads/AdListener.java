/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this class of our own only
 * has the two events the stand-in InterstitialAd reports.
 */
package com.google.android.gms.ads;

/**
 * Told about an ad's events; both do nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
