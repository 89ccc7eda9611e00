/*
 * Registration reply with only status and msg. Unlike most replies, it has no code field.
 */
package com.example.alexa.ole.model.emailLogin;

public class RegisterOle {
    private String status;
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
