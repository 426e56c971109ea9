/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this interface
 * of our own is what SupportMapFragment.getMapAsync reports to.
 */
package com.google.android.gms.maps;

/**
 * Told when a map is ready to use.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
