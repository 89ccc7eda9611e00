/*
 * Reply wrapper pairing a status string with one ProductDetailData, readable only through getters.
 */
package com.example.alexa.ole.model.productDetail;

public class ProductDetail {
    private String status;
    private ProductDetailData data;

    public String getStatus() {
        return status;
    }

    public ProductDetailData getData() {
        return data;
    }
}
