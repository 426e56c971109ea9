/*
 * Gson wrapper for the location object nested under a place's geometry key.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Geometry {

    @SerializedName("location")
    @Expose
    public Location location;

}
