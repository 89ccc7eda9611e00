/*
 * Order detail reply: code, status, msg and the OrderDetailData. A missing data key leaves it
 * null.
 */
package com.example.alexa.ole.model.order.detail;

public class OrderDetail {
    private int code;
    private String status;
    private String msg;
    private OrderDetailData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public OrderDetailData getData() {
        return data;
    }
}
