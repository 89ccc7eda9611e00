/*
 * Coupon list reply: code, status and the user's CouponDatum entries.
 */
package com.example.alexa.ole.model.coupon;

import java.util.List;

public class Coupon {
    private int code;
    private String status;
    private List<CouponDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<CouponDatum> getData() {
        return data;
    }
}
