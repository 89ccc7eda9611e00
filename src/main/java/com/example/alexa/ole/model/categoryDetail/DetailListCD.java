package com.example.alexa.ole.model.categoryDetail;

import com.example.alexa.ole.model.category.Sku;
import java.util.List;

public class DetailListCD {
    private String spuId;
    private String spuName;
    private String cover;
    private String price;
    private String originPrice;
    private String stock;
    private List<Sku> skus;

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

    public String getStock() {
        return stock;
    }

    public List<Sku> getSkus() {
        return skus;
    }
}
