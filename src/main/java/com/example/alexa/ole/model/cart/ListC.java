/*
 * One cart row: SKU and SPU ids, name, cover, price and num, all as strings. Because it is
 * Serializable and holds only String fields, a whole row can go through Java serialization, for
 * example in an Android Bundle.
 */
package com.example.alexa.ole.model.cart;

import java.io.Serializable;

public class ListC implements Serializable {
    private String skuId;
    private String spuId;
    private String spuName;
    private String cover;
    private String price;
    private String num;

    public String getSkuId() {
        return skuId;
    }

    public String getSpuId() {
        return spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }
}
