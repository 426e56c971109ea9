/*
 * Stand-in for com.google.android.gms.location.SettingsApi (Google Play services). Play services is
 * a client of Google's apps and servers, which this machine lacks, so this plain class of our own
 * answers the settings check from the device's own LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Checks whether the device's location settings allow a location request.
 */
public final class SettingsApi {

    /** Status code when the settings are fine. */
    private static final int SUCCESS = 0;
    /** Status code when the user must turn location on. */
    private static final int RESOLUTION_REQUIRED = 6;

    SettingsApi() {
    }

    /**
     * Status code 0 when the gps or network provider of the client's context is enabled, else 6.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        return new PendingResult<>(new LocationSettingsResult(new Status(enabled ? SUCCESS : RESOLUTION_REQUIRED)));
    }
}
