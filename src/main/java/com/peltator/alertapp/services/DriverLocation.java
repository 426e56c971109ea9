package com.peltator.alertapp.services;

import android.location.Location;

import java.io.Serializable;

public class DriverLocation implements Serializable {
    public Location mLocation;
    public DriverLocation(Location loc) {
        mLocation = loc;
    }

    public Location getLocation() {
        return mLocation;
    }
}
