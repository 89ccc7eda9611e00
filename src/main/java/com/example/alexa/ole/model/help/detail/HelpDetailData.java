package com.example.alexa.ole.model.help.detail;

public class HelpDetailData {
    private String helpId;
    private String title;
    private String content;

    public String getHelpId() {
        return helpId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
