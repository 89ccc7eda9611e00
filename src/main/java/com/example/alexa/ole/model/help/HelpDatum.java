/*
 * One help topic. Its helpId is the value helpDetailRx takes.
 */
package com.example.alexa.ole.model.help;

public class HelpDatum {
    private String helpId;
    private String title;

    public String getHelpId() {
        return helpId;
    }

    public String getTitle() {
        return title;
    }
}
