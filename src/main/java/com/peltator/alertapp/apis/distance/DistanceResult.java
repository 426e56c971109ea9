/*
 * Gson model of a distance matrix response: origin and destination address lists, a status string,
 * and rows whose elements hold distance and duration per pair.
 */
package com.peltator.alertapp.apis.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DistanceResult {

    @SerializedName("destination_addresses")
    @Expose
    public List<String> destinationAddresses = new ArrayList<>();
    @SerializedName("origin_addresses")
    @Expose
    public List<String> originAddresses = new ArrayList<>();
    @SerializedName("rows")
    @Expose
    public List<Row> rows = new ArrayList<>();
    @SerializedName("status")
    @Expose
    public String status;
}
