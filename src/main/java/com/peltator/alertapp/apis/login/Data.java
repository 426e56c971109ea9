/*
 * Gson model of the data part of a login response: an access token, an email, a name and a message
 * string.
 */
package com.peltator.alertapp.apis.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("access_token")
    @Expose
    public String accessToken;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("message")
    @Expose
    public String message;

}
