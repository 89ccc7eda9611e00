/*
 * One recommended item in a product detail: its id, name, cover, price and original price. All are
 * kept as strings rather than numbers, so any arithmetic needs parsing first.
 */
package com.example.alexa.ole.model.productDetail;

public class RecommendSpus {
    private String spuId;
    private String spuName;
    private String cover;
    private String price;
    private String originPrice;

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

    public String getOriginPrice() {
        return originPrice;
    }
}
