package com.example.alexa.ole.adapter;

/**
 * What AddressAdapter asks of its screen: confirm and delete the address with that id.
 */
public interface IAddressAdapter {
    void deleteAddress(String message, String title, String addressId);
}
