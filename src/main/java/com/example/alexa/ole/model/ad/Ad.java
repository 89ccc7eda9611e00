package com.example.alexa.ole.model.ad;

import java.util.List;

public class Ad {
    private int code;
    private String status;
    private String msg;
    private List<AdDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<AdDatum> getData() {
        return data;
    }
}
