/*
 * Product listing reply shared by the home, category and search calls: code, status and a
 * CategoryDetailData.
 */
package com.example.alexa.ole.model.categoryDetail;

public class CategoryDetail {
    private int code;
    private String status;
    private CategoryDetailData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public CategoryDetailData getData() {
        return data;
    }
}
