/*
 * Reply to cancelling an order: code, status and msg, with no payload.
 */
package com.example.alexa.ole.model.order;

public class CancelOrder {
    private int code;
    private String status;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
