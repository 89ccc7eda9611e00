/*
 * Cart list reply: code plus CartData, with no status or msg fields.
 */
package com.example.alexa.ole.model.cart;

public class CartList {
    private int code;
    private CartData data;

    public int getCode() {
        return code;
    }

    public CartData getData() {
        return data;
    }
}
