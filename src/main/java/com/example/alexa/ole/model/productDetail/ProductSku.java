package com.example.alexa.ole.model.productDetail;

public class ProductSku {
    private String skuId;
    private String skuName;
    private String price;
    private String stock;

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getPrice() {
        return price;
    }

    public String getStock() {
        return stock;
    }
}
