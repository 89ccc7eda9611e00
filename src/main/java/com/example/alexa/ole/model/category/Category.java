package com.example.alexa.ole.model.category;

import java.util.List;

public class Category {
    private int code;
    private String status;
    private String msg;
    private List<CategoryDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<CategoryDatum> getData() {
        return data;
    }
}
