package com.example.alexa.ole.model.cart;

public class CartList {
    private int code;
    private String status;
    private String msg;
    private CartData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public CartData getData() {
        return data;
    }
}
