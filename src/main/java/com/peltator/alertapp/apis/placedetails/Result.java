/*
 * Gson model of place details: the address in adr and formatted form, a phone number and the place
 * id.
 */
package com.peltator.alertapp.apis.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("adr_address")
    @Expose
    public String adrAddress;
    @SerializedName("formatted_address")
    @Expose
    public String formattedAddress;
    /**
     * Filled from the international_phone_number key.
     */
    @SerializedName("international_phone_number")
    @Expose
    public String phone;
    @SerializedName("place_id")
    @Expose
    public String placeId;
}
