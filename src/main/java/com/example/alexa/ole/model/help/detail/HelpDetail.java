/*
 * Help detail reply: code and a HelpDetailData holding the content.
 */
package com.example.alexa.ole.model.help.detail;

public class HelpDetail {
    private int code;
    private HelpDetailData data;

    public int getCode() {
        return code;
    }

    public HelpDetailData getData() {
        return data;
    }
}
