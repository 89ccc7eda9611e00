/*
 * Holds the requested page of PendingPayList rows, read from the key list.
 */
package com.example.alexa.ole.model.pendingPay;

import java.util.List;

public class PendingPayData {
    private List<PendingPayList> list;

    public List<PendingPayList> getList() {
        return list;
    }
}
