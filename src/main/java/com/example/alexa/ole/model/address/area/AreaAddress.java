/*
 * Reply of the area list call: code, status and the DatumArea entries found under the requested
 * parent.
 */
package com.example.alexa.ole.model.address.area;

import java.util.List;

public class AreaAddress {
    private int code;
    private String status;
    private List<DatumArea> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public List<DatumArea> getData() {
        return data;
    }
}
