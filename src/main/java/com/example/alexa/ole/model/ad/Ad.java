/*
 * Gson reply of the ad list: the envelope code and status plus the AdDatum entries. A missing code
 * stays 0.
 */
package com.example.alexa.ole.model.ad;

import java.util.List;

public class Ad {
    private int code;
    private String status;
    private List<AdDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<AdDatum> getData() {
        return data;
    }
}
