/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own collects a marker's position and title.
 */
package com.google.android.gms.maps.model;

/**
 * Describes a marker to add; the setters chain.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
