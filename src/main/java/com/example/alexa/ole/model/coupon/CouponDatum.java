/*
 * One coupon held by the user: its couponUserId, name, amount, minimum amount and end time, all
 * kept as the strings Gson read. PrepareData reuses this type for its coupon list.
 */
package com.example.alexa.ole.model.coupon;

public class CouponDatum {
    private String couponUserId;
    private String couponName;
    private String amount;
    private String minAmount;
    private String endTime;

    public String getCouponUserId() {
        return couponUserId;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getAmount() {
        return amount;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public String getEndTime() {
        return endTime;
    }
}
