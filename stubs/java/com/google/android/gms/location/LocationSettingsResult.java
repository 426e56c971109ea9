/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResult (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own only carries the status of a settings check.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * The outcome of SettingsApi.checkLocationSettings.
 */
public final class LocationSettingsResult {

    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
