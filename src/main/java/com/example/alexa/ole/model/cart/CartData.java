package com.example.alexa.ole.model.cart;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CartData {
    @SerializedName("list")
    private List<ListC> listC;
    private String totalAmount;

    public List<ListC> getListC() {
        return listC;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
