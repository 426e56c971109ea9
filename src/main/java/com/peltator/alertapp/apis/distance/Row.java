/*
 * Gson model of one matrix row; its elements list starts empty rather than null.
 */
package com.peltator.alertapp.apis.distance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Row {

    @SerializedName("elements")
    @Expose
    public List<Element> elements = new ArrayList<>();

}
