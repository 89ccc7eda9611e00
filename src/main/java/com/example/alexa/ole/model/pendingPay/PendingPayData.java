package com.example.alexa.ole.model.pendingPay;

import java.util.List;

public class PendingPayData {
    private String total;
    private List<PendingPayList> list;

    public String getTotal() {
        return total;
    }

    public List<PendingPayList> getList() {
        return list;
    }
}
