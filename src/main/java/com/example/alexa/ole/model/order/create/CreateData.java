package com.example.alexa.ole.model.order.create;

public class CreateData {
    private String orderId;
    private String orderSn;
    private String totalAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
