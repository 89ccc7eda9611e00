package com.example.alexa.ole.model.address.area;

import java.util.List;

public class AreaAddress {
    private int code;
    private String status;
    private String msg;
    private List<DatumArea> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<DatumArea> getData() {
        return data;
    }
}
