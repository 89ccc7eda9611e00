/*
 * Help topic list reply: code, status, msg and the HelpDatum entries, each with an id and a title.
 */
package com.example.alexa.ole.model.help;

import java.util.List;

public class Help {
    private int code;
    private String status;
    private String msg;
    private List<HelpDatum> data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<HelpDatum> getData() {
        return data;
    }
}
