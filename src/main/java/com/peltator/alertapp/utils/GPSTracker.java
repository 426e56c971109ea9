/*
 * Answers location questions from the system LocationManager without asking for updates: whether
 * the GPS or network provider is on, and the latitude and longitude of the last known fix. Both
 * coordinate getters go through one private lookup that checks permissions, prefers the GPS fix,
 * falls back to the network one, and gives 0 when there is no permission or no fix.
 */
package com.peltator.alertapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

/**
 * Reads whether a location provider is on, and the last known fix of the GPS or network provider.
 */
public class GPSTracker {

    private Context context;
    private LocationManager locationManager;

    public GPSTracker(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when either provider is enabled; this says nothing about whether a fix already exists.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Each getter reads the last fix afresh, so latitude and longitude come from two separate
     * lookups.
     */
    public double getLatitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    /**
     * Returns null only when both fine and coarse permission are missing, so one granted
     * permission is enough to try the lookup.
     */
    private Location getLocation() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
