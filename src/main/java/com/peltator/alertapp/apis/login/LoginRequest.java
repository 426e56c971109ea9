package com.peltator.alertapp.apis.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson login body: email and password, or a Google or Facebook id with the account's profile.
 */
public class LoginRequest {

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
    @SerializedName("google_id")
    @Expose
    public String googleId;
    @SerializedName("facebook_id")
    @Expose
    public String facebookId;
}
