/*
 * Gson model for the data part of a bug report response, carrying one message string.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportBugData {

    @SerializedName("message")
    @Expose
    public String message;

}
