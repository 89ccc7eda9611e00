package com.example.alexa.ole.model.categoryDetail;

import com.example.alexa.ole.model.category.Sku;
import com.example.alexa.ole.model.productDetail.RecommendSpus;
import java.util.List;

/** A product card of a list: the recommended product's fields, with its stock and SKUs. */
public class DetailListCD extends RecommendSpus {
    private String stock;
    private List<Sku> skus;

    public String getStock() {
        return stock;
    }

    public List<Sku> getSkus() {
        return skus;
    }
}
