/*
 * Order preparation data: the receiver's name, phone, country, province, city, street address and
 * postcode, the express fee, the total amount, and a coupon list that reuses CouponDatum. Amounts
 * are strings exactly as the JSON sent them, so a JSON number such as 3.5 arrives as the text
 * "3.5". Callers must parse them before any arithmetic.
 */
package com.example.alexa.ole.model.order;

import com.example.alexa.ole.model.coupon.CouponDatum;
import java.util.List;

public class PrepareData {
    private String receiveMan;
    private String receivePhone;
    private String receiveCountry;
    private String receiveProvince;
    private String receiveCityName;
    private String receiveAddress;
    private String receivePostcode;
    private String expressFee;
    private String totalAmount;
    private List<CouponDatum> coupons;

    public String getReceiveMan() {
        return receiveMan;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public String getReceiveCountry() {
        return receiveCountry;
    }

    public String getReceiveProvince() {
        return receiveProvince;
    }

    public String getReceiveCityName() {
        return receiveCityName;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public String getReceivePostcode() {
        return receivePostcode;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<CouponDatum> getCoupons() {
        return coupons;
    }
}
