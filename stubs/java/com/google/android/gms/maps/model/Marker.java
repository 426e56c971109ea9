/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this plain class of our own is
 * a marker the stand-in GoogleMap keeps.
 */
package com.google.android.gms.maps.model;

/**
 * A marker on the map.
 */
public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
