/*
 * Reply holding one address. @SerializedName maps the JSON key data to addressData, so renaming
 * the field does not break decoding.
 */
package com.example.alexa.ole.model.address;

import com.google.gson.annotations.SerializedName;

public class Address {
    private int code;
    private String status;
    @SerializedName("data")
    private AddressData addressData;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public AddressData getAddressData() {
        return addressData;
    }
}
