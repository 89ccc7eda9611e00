/*
 * One summary row of an order list: id, serial number, status, creation time, total amount, num
 * and cover, all as strings. Its orderId is the value that orderDetail, cancelOrder and payOrderRx
 * take.
 */
package com.example.alexa.ole.model.pendingPay;

public class PendingPayList {
    private String orderId;
    private String orderSn;
    private String status;
    private String createTime;
    private String totalAmount;
    private String num;
    private String cover;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getNum() {
        return num;
    }

    public String getCover() {
        return cover;
    }
}
