/*
 * Gson model of one country entry; toString returns the embassy text, so anything that prints the
 * object shows that string, or null when absent.
 */
package com.peltator.alertapp.apis.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("embassy")
    @Expose
    public String embassy;

    @Override
    public String toString() {
        return embassy;
    }
}
