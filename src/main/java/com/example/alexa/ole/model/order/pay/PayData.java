/*
 * Wraps the redsys object of the payment reply.
 */
package com.example.alexa.ole.model.order.pay;

public class PayData {
    private Redsys redsys;

    public Redsys getRedsys() {
        return redsys;
    }
}
