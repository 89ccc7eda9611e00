/*
 * Payment reply: code, status and a PayData holding the Redsys values.
 */
package com.example.alexa.ole.model.order.pay;

public class Pay {
    private int code;
    private String status;
    private PayData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PayData getData() {
        return data;
    }
}
