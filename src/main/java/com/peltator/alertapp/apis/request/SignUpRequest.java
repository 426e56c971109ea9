/*
 * Holds the account fields the sign-up call sends; Gson writes each under its SerializedName key,
 * e.g. workingForTravelAgency as working_for_travel_agency, and, being a primitive, an unset flag
 * is sent as false.
 */
package com.peltator.alertapp.apis.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson body for creating an account with email, password and profile.
 */
public class SignUpRequest {

    @SerializedName("username")
    @Expose
    public String username;
    @SerializedName("password")
    @Expose
    public String password;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("gender")
    @Expose
    public String gender;
    @SerializedName("working_for_travel_agency")
    @Expose
    public boolean workingForTravelAgency;
}
