/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own only keeps the request's priority and intervals.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely locations are wanted; the setters chain.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;
    private long interval;
    private long fastestInterval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }
}
