/*
 * One area with its direct children as SonArea entries. sons stays null when the JSON omits it, so
 * callers check before iterating.
 */
package com.example.alexa.ole.model.address.area;

import java.util.List;

public class DatumArea {
    private String areaId;
    private String name;
    private List<SonArea> sons;

    public String getAreaId() {
        return areaId;
    }

    public String getName() {
        return name;
    }

    public List<SonArea> getSons() {
        return sons;
    }
}
