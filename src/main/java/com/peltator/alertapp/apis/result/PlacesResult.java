/*
 * Gson envelope for a places search response: attribution entries, the list of data.Result places
 * and a status string; both lists start empty.
 */
package com.peltator.alertapp.apis.result;

import com.peltator.alertapp.apis.data.Result;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PlacesResult {

    @SerializedName("html_attributions")
    @Expose
    public List<Object> htmlAttributions = new ArrayList<>();
    @SerializedName("results")
    @Expose
    public List<Result> results = new ArrayList<>();
    @SerializedName("status")
    @Expose
    public String status;

}
