package com.example.alexa.ole.model.category;

/** A top-level category: the same node as its sons, under the name the screens use for the first level. */
public class CategoryDatum extends CategorySon {
}
