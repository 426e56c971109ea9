/*
 * Listens for location updates from every enabled provider while started and saves each fix as
 * "lat,lng" text in the preference store. Each start removes the old listener first, so a restart
 * does not register it twice, and onDestroy removes it again. Without either location permission a
 * start registers nothing, yet the service still returns START_STICKY.
 */
package com.peltator.alertapp.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import com.peltator.alertapp.App;

/**
 * Keeps "user_location" ("lat,lng") current from the enabled providers' updates while it runs.
 */
public class GPTrackerService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(this);
            // getProviders(true) lists only enabled providers; GPS gets Config.INTERVAL and the
            // others Config.FASTEST_INTERVAL as the minimum time between updates, with a minimum
            // distance of 0.
            for (String provider : locationManager.getProviders(true)) {
                locationManager.requestLocationUpdates(provider,
                        LocationManager.GPS_PROVIDER.equals(provider) ? Config.INTERVAL : Config.FASTEST_INTERVAL, 0, this);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // locationManager is null when the service is destroyed before any start.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // For example, latitude 12.5 and longitude -3.25 are stored as "12.5,-3.25".
        App.preference.savePreference("user_location", String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
    }
}
