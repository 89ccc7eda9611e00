/*
 * User reply holding an int code, a status string and one UserData, exposed through getters only.
 */
package com.example.alexa.ole.model.user;

public class User {
    private int code;
    private String status;
    private UserData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public UserData getData() {
        return data;
    }
}
