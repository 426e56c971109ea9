/*
 * Gson model of one synced record: an id, the country, and the ambulance, fire force and police
 * strings.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SyncData {

    @SerializedName("id")
    @Expose
    public Integer id;

    @SerializedName("ambulance")
    @Expose
    public String ambulance;
    @SerializedName("country")
    @Expose
    public String country;
    /**
     * Filled from the contact_info key, not from a key named embassy.
     */
    @SerializedName("contact_info")
    @Expose
    public String embassy;
    @SerializedName("fire_force")
    @Expose
    public String fireForce;
    @SerializedName("police")
    @Expose
    public String police;

}
