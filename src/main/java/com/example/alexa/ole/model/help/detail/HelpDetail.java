package com.example.alexa.ole.model.help.detail;

public class HelpDetail {
    private int code;
    private String status;
    private String msg;
    private HelpDetailData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public HelpDetailData getData() {
        return data;
    }
}
