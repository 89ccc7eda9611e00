package com.example.alexa.ole.model.categoryDetail;

public class CategoryDetail {
    private int code;
    private String status;
    private String msg;
    private CategoryDetailData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public CategoryDetailData getData() {
        return data;
    }
}
