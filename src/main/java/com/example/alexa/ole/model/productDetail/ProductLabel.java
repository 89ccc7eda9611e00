/*
 * A product label's name string and icon string, both exposed only through getters.
 */
package com.example.alexa.ole.model.productDetail;

public class ProductLabel {
    private String labelName;
    private String icon;

    public String getLabelName() {
        return labelName;
    }

    public String getIcon() {
        return icon;
    }
}
