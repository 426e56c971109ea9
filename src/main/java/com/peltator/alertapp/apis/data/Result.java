/*
 * Gson model of one place from a places search, stored in PlacesResult's results list. The
 * annotated fields map response keys directly. The three fields at the end have no mapping
 * annotations and start with placeholder values for the app to assign.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Result {

    @SerializedName("geometry")
    @Expose
    public Geometry geometry;
    @SerializedName("icon")
    @Expose
    public String icon;
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("opening_hours")
    @Expose
    public OpeningHours openingHours;
    @SerializedName("photos")
    @Expose
    public List<Photo> photos = new ArrayList<>();
    @SerializedName("place_id")
    @Expose
    public String placeId;
    @SerializedName("reference")
    @Expose
    public String reference;
    @SerializedName("scope")
    @Expose
    public String scope;
    @SerializedName("types")
    @Expose
    public List<String> types = new ArrayList<>();
    @SerializedName("vicinity")
    @Expose
    public String vicinity;

    /**
     * These two strings start as placeholder text, so a view can show them before real values are
     * assigned.
     */
    public String distance = "loading ...";
    public String phoneNumber = "Loading...";

    /**
     * Starts at zero rather than null, so unboxing it before a value is assigned does not throw.
     */
    public Integer distanceValue = 0;
}
