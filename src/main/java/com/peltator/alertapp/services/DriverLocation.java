/*
 * Wraps an Android Location so it can go through Java serialization. The transient field is
 * skipped by default serialization, and the custom writeObject and readObject hooks carry it as a
 * byte array of its parcelled form.
 */
package com.peltator.alertapp.services;

import android.location.Location;
import android.os.Parcel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DriverLocation implements Serializable {
    /**
     * Location is Parcelable but not Serializable, so it is written as its parcelled bytes.
     */
    public transient Location mLocation;
    public DriverLocation(Location loc) {
        mLocation = loc;
    }

    public Location getLocation() {
        return mLocation;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(mLocation, 0);
        out.writeObject(parcel.marshall());
        parcel.recycle();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        byte[] bytes = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Needed because unmarshall leaves the parcel positioned at the end of the data, so
        // readParcelable would find nothing to read.
        parcel.setDataPosition(0);
        mLocation = parcel.readParcelable(Location.class.getClassLoader());
        parcel.recycle();
    }
}
