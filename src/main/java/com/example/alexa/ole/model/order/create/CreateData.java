/*
 * The new order's id and total amount, both as strings.
 */
package com.example.alexa.ole.model.order.create;

public class CreateData {
    private String orderId;
    private String totalAmount;

    public String getOrderId() {
        return orderId;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
