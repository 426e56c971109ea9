/*
 * Gson model of the data object, holding only its message string.
 */
package com.peltator.alertapp.apis;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class APIResultData {

    @SerializedName("message")
    @Expose
    public String message;

}
