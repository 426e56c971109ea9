/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain value
 * class of our own holds where a map's camera looks.
 */
package com.google.android.gms.maps.model;

/**
 * The point the camera is centred on and its zoom level.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
