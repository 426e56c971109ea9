/*
 * Gson model of a place's opening hours: whether it is open now, plus weekday text entries kept as
 * untyped objects.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OpeningHours {

    @SerializedName("open_now")
    @Expose
    public Boolean openNow;
    @SerializedName("weekday_text")
    @Expose
    public List<Object> weekdayText = new ArrayList<>();

}
