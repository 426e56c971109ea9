/*
 * Gson envelope for a login response, pairing a numeric status with the Data payload.
 */
package com.peltator.alertapp.apis.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResultt {

    @SerializedName("data")
    @Expose
    public Data data;
    @SerializedName("status")
    @Expose
    public Integer status;

}
