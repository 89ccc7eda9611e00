/*
 * Holds the help topic's content as a single string.
 */
package com.example.alexa.ole.model.help.detail;

public class HelpDetailData {
    private String content;

    public String getContent() {
        return content;
    }
}
