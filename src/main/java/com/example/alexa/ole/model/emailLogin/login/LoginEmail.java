/*
 * Login reply with code, status and msg. @SerializedName maps the JSON key data onto loginData,
 * and if data is absent, loginData is null.
 */
package com.example.alexa.ole.model.emailLogin.login;

import com.google.gson.annotations.SerializedName;

public class LoginEmail {
    private int code;
    private String status;
    private String msg;
    @SerializedName("data")
    private LoginData loginData;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getLoginData() {
        return loginData;
    }
}
