/*
 * A full order as decoded by Gson. It holds the order serial number, status and creation time,
 * then the receiver's name, phone, country, province, city, street address and postcode. It also
 * has the goods amount, express fee, coupon amount, total amount and the product lines. Each value
 * is a string as the JSON sent it, so a JSON number such as 19.9 arrives as "19.9", and nothing
 * here adds the amounts up. The products list is null when its key is absent.
 */
package com.example.alexa.ole.model.order.detail;

import java.util.List;

public class OrderDetailData {
    private String orderSn;
    private String status;
    private String createTime;
    private String receiveMan;
    private String receivePhone;
    private String receiveCountry;
    private String receiveProvince;
    private String receiveCityName;
    private String receiveAddress;
    private String receivePostcode;
    private String goodsAmount;
    private String expressFee;
    private String couponAmount;
    private String totalAmount;
    private List<OrderProduct> products;

    public String getOrderSn() {
        return orderSn;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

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

    public String getGoodsAmount() {
        return goodsAmount;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public List<OrderProduct> getProducts() {
        return products;
    }
}
