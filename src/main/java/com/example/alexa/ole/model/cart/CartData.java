/*
 * Cart payload whose JSON key list is mapped to listC, with each entry a ListC row.
 */
package com.example.alexa.ole.model.cart;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CartData {
    @SerializedName("list")
    private List<ListC> listC;

    public List<ListC> getListC() {
        return listC;
    }
}
