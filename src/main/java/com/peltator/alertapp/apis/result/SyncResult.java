/*
 * Gson envelope for a sync response, pairing a numeric status with one SyncData record.
 */
package com.peltator.alertapp.apis.result;

import com.peltator.alertapp.apis.data.SyncData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncResult {

    @SerializedName("data")
    @Expose
    public SyncData data;
    @SerializedName("status")
    @Expose
    public Integer status;

}
