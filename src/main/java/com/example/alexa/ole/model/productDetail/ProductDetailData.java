/*
 * Payload of a product detail reply: an sn string, cover, video and content strings, a picture
 * list, and lists of ProductSku, ProductLabel and RecommendSpus entries. There are no setters or
 * constructor arguments, so the fields are filled from outside the class's own code, and any field
 * left unfilled stays null.
 */
package com.example.alexa.ole.model.productDetail;

import java.util.List;

public class ProductDetailData {
    private String sn;
    private String cover;
    private String video;
    private String content;
    private List<String> pics;
    private List<ProductSku> skus;
    private List<ProductLabel> labels;
    private List<RecommendSpus> recommendSpus;

    public String getSn() {
        return sn;
    }

    public String getCover() {
        return cover;
    }

    public String getVideo() {
        return video;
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
