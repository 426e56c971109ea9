/*
 * Gson envelope for a bug report response, pairing a numeric status with a ReportBugData that
 * carries the message.
 */
package com.peltator.alertapp.apis.result;

import com.peltator.alertapp.apis.data.ReportBugData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportBugResult {

    @SerializedName("data")
    @Expose
    public ReportBugData data;
    @SerializedName("status")
    @Expose
    public Integer status;

}
