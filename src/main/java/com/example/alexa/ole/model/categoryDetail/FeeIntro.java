/*
 * Built directly in code from three int ids. It has no setters, so each value stays as it was
 * passed to the constructor.
 */
package com.example.alexa.ole.model.categoryDetail;

public class FeeIntro {
    private int drawableId;
    private int titleId;
    private int contentId;

    public FeeIntro(int drawableId, int titleId, int contentId) {
        this.drawableId = drawableId;
        this.titleId = titleId;
        this.contentId = contentId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getContentId() {
        return contentId;
    }
}
