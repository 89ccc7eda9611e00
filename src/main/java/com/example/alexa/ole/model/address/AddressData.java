/*
 * Address record inside an Address reply, used by the default-address, create and update calls.
 * Each field is declared as a String.
 */
package com.example.alexa.ole.model.address;

public class AddressData {
    private String addressId;
    private String man;
    private String phone;
    private String countryName;
    private String provinceName;
    private String cityName;
    private String address;
    private String postcode;
    private String defaultFlag;

    public String getAddressId() {
        return addressId;
    }
}
