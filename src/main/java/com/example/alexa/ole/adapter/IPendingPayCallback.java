package com.example.alexa.ole.adapter;

/**
 * What PendingPayAdapter asks of its screen: reload the orders of that flag.
 */
public interface IPendingPayCallback {
    void onUpdateUI(String flag);
}
