/*
 * One ad entry filled by Gson, with name, image and linkId. It has no setters, so it is read-only
 * after decoding.
 */
package com.example.alexa.ole.model.ad;

public class AdDatum {
    private String adId;
    private String adName;
    private String img;
    private String linkId;

    public String getAdName() {
        return adName;
    }

    public String getImg() {
        return img;
    }

    public String getLinkId() {
        return linkId;
    }
}
