/*
 * Reply holding a status string and a list of string data, exposed only through getters.
 */
package com.example.alexa.ole.model.post;

import java.util.List;

public class PostCode {
    private String status;
    private List<String> data;

    public String getStatus() {
        return status;
    }

    public List<String> getData() {
        return data;
    }
}
