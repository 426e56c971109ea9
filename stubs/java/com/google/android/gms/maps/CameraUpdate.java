/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services). Play services is a
 * client of Google's apps and servers, which this machine lacks, so this plain class of our own
 * holds the camera position a move goes to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A camera move, made by CameraUpdateFactory.
 */
public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
