/*
 * Gson request body carrying the current and new password under snake_case keys.
 */
package com.peltator.alertapp.apis.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordRequest {
    @SerializedName("current_password")
    @Expose
    public String currentPassword;
    @SerializedName("new_password")
    @Expose
    public String newPassword;
}
