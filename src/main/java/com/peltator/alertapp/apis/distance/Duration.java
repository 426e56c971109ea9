/*
 * Gson model of a duration: display text and an integer value, both taken as given from the
 * response.
 */
package com.peltator.alertapp.apis.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Duration {

    @SerializedName("text")
    @Expose
    public String text;
    @SerializedName("value")
    @Expose
    public Integer value;

}
