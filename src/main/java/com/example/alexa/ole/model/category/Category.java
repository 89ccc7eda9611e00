/*
 * Category tree reply: only the top-level CategoryDatum list, with no code or status.
 */
package com.example.alexa.ole.model.category;

import java.util.List;

public class Category {
    private List<CategoryDatum> data;

    public List<CategoryDatum> getData() {
        return data;
    }
}
