/*
 * Reply of the address list and delete calls: the envelope code, status and msg plus the
 * AddressDatum list. A missing list stays null.
 */
package com.example.alexa.ole.model.address.list;

import java.util.List;

public class AddressL {
    private int code;
    private String status;
    private String msg;
    private List<AddressDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<AddressDatum> getData() {
        return data;
    }
}
