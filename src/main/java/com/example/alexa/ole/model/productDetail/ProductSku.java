/*
 * Holds one SKU's id string, exposed through a single getter.
 */
package com.example.alexa.ole.model.productDetail;

public class ProductSku {
    private String skuId;

    public String getSkuId() {
        return skuId;
    }
}
