/*
 * Reply wrapping PrepareData with code and status. Its data stays null when the JSON has none.
 */
package com.example.alexa.ole.model.order;

public class Prepare {
    private int code;
    private String status;
    private PrepareData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public PrepareData getData() {
        return data;
    }
}
