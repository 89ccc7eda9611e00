package com.example.alexa.ole.model.category;

import java.util.List;

public class CategoryDatum {
    private String categoryId;
    private String categoryName;
    private String categoryCover;
    private List<CategorySon> sons;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryCover() {
        return categoryCover;
    }

    public List<CategorySon> getSons() {
        return sons;
    }
}
