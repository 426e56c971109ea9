/*
 * Gson envelope for a country list response: a numeric status and a list of Country entries, empty
 * when data is absent.
 */
package com.peltator.alertapp.apis.result;

import com.peltator.alertapp.apis.data.Country;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryResult {

    @SerializedName("status")
    @Expose
    public Integer status;
    @SerializedName("data")
    @Expose
    public List<Country> data = new ArrayList<>();

}
