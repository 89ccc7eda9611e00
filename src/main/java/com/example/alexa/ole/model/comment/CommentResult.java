/*
 * Reply to posting a comment: code, status and msg only. Missing fields stay 0 or null.
 */
package com.example.alexa.ole.model.comment;

public class CommentResult {
    private int code;
    private String status;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
