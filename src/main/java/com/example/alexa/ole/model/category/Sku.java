/*
 * One SKU of a product, with its id, price and stock as strings.
 */
package com.example.alexa.ole.model.category;

public class Sku {
    private String skuId;
    private String price;
    private String stock;

    public String getSkuId() {
        return skuId;
    }
}
