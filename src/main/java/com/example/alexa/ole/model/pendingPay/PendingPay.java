package com.example.alexa.ole.model.pendingPay;

public class PendingPay {
    private int code;
    private String status;
    private String msg;
    private PendingPayData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public PendingPayData getData() {
        return data;
    }
}
