package com.example.alexa.ole.model.productDetail;

import java.util.List;

public class ProductDetailData {
    private String spuId;
    private String spuName;
    private String sn;
    private String cover;
    private String video;
    private String price;
    private String originPrice;
    private String stock;
    private String content;
    private List<String> pics;
    private List<ProductSku> skus;
    private List<ProductLabel> labels;
    private List<RecommendSpus> recommendSpus;

    public String getSpuId() {
        return spuId;
    }

    public String getSpuName() {
        return spuName;
    }

    public String getSn() {
        return sn;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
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

    public String getContent() {
        return content;
    }

    public List<String> getPics() {
        return pics;
    }

    public List<ProductSku> getSkus() {
        return skus;
    }

    public List<ProductLabel> getLabels() {
        return labels;
    }

    public List<RecommendSpus> getRecommendSpus() {
        return recommendSpus;
    }
}
