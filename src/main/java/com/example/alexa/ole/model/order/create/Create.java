/*
 * Order creation reply: code, status and a CreateData. Its text comes from the JSON key message,
 * not msg as in the other replies.
 */
package com.example.alexa.ole.model.order.create;

public class Create {
    private int code;
    private String status;
    private String message;
    private CreateData data;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public CreateData getData() {
        return data;
    }
}
