/*
 * Gson request body that carries only an email address.
 */
package com.peltator.alertapp.apis.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForgotPasswordRequest {

    @SerializedName("email")
    @Expose
    public String email;

}
