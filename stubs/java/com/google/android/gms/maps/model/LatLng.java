/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this plain value class of our
 * own holds a point on the map.
 */
package com.google.android.gms.maps.model;

/**
 * A latitude and longitude in degrees; equal when both are.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
