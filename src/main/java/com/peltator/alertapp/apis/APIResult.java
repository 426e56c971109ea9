/*
 * Gson model of a reply holding a numeric status and a nested data object.
 */
package com.peltator.alertapp.apis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResult {

    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("data")
    @Expose
    public APIResultData data;

}
