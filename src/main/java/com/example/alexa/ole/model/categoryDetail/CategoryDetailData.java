/*
 * Listing payload whose JSON key list fills listCD, a list of DetailListCD product cards.
 */
package com.example.alexa.ole.model.categoryDetail;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CategoryDetailData {
    @SerializedName("list")
    private List<DetailListCD> listCD;

    public List<DetailListCD> getListCD() {
        return listCD;
    }
}
