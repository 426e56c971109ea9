/*
 * Gson envelope pairing a numeric status with a list of NearbyData entries, which starts empty
 * when the response omits data.
 */
package com.peltator.alertapp.apis.result;

import com.peltator.alertapp.apis.data.NearbyData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NearbyResult {

    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("data")
    @Expose
    public List<NearbyData> data = new ArrayList<>();

}
