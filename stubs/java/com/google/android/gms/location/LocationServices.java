/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services). Play
 * services is a client of Google's apps and servers, which this machine lacks, so this plain class
 * of our own names the location API and holds the stand-in SettingsApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry points of the location services.
 */
public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
