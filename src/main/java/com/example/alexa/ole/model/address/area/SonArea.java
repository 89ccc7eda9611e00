/*
 * A child area with only an id and a name. Unlike DatumArea, it carries no further sons.
 */
package com.example.alexa.ole.model.address.area;

public class SonArea {
    private String areaId;
    private String name;

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }
}
