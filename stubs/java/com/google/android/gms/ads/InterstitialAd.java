/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (Google Play services). Play services is
 * a client of Google's apps and servers, which this machine lacks, so this plain class of our own
 * "loads" at once and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad: loadAd reports onAdLoaded on the main looper, show reports onAdClosed at once.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Posts onAdLoaded to the listener on the main looper.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Shows nothing and tells the listener the ad was closed.
     */
    public void show() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
