/*
 * One saved address from the address list, decoded field by field by Gson. It holds the receiver,
 * phone, country, province and city ids and names, street address, postcode and default flag.
 * Values stay as the JSON sent them, and nothing here checks them.
 */
package com.example.alexa.ole.model.address.list;

public class AddressDatum {
    private String addressId;
    private String man;
    private String phone;
    private String countryId;
    private String countryName;
    private String provinceId;
    private String provinceName;
    /**
     * Declared as Object, so Gson keeps whatever JSON type arrives: a string stays a String, a
     * number such as 12 becomes the Double 12.0, and null stays null.
     */
    private Object cityId;
    private String cityName;
    private String address;
    private String postcode;
    private String defaultFlag;

    public String getAddressId() {
        return addressId;
    }

    public String getMan() {
        return man;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public Object getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }
}
