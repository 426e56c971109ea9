/*
 * Gson envelope for a place details response: one Result from this package plus a status string.
 */
package com.peltator.alertapp.apis.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PlacesDetailResult {

    @SerializedName("result")
    @Expose
    public Result result;
    @SerializedName("status")
    @Expose
    public String status;

}
