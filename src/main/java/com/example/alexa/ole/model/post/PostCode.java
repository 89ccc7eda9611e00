package com.example.alexa.ole.model.post;

import java.util.List;

public class PostCode {
    private int code;
    private String status;
    private String msg;
    private List<String> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<String> getData() {
        return data;
    }
}
