/*
 * Order list reply used by the plain, status-filtered and refund list calls: code, status and a
 * PendingPayData.
 */
package com.example.alexa.ole.model.pendingPay;

public class PendingPay {
    private int code;
    private String status;
    private PendingPayData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PendingPayData getData() {
        return data;
    }
}
