package com.example.alexa.ole.model.productDetail;

public class ProductDetail {
    private int code;
    private String status;
    private String msg;
    private ProductDetailData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public ProductDetailData getData() {
        return data;
    }
}
