/*
 * One product line of an order: name, cover, price and num as strings. For example, num "2" and
 * price "4.50" stay text until parsed.
 */
package com.example.alexa.ole.model.order.detail;

public class OrderProduct {
    private String spuName;
    private String cover;
    private String price;
    private String num;

    public String getSpuName() {
        return spuName;
    }

    public String getCover() {
        return cover;
    }

    public String getPrice() {
        return price;
    }

    public String getNum() {
        return num;
    }
}
