/*
 * Gson model of one matrix cell, holding a distance, a duration and a status string for that cell.
 */
package com.peltator.alertapp.apis.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Element {

    @SerializedName("distance")
    @Expose
    public Distance distance;
    @SerializedName("duration")
    @Expose
    public Duration duration;
    @SerializedName("status")
    @Expose
    public String status;

}
