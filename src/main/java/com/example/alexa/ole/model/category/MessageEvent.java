/*
 * Carries one message string, set once in the constructor and never changed afterwards.
 */
package com.example.alexa.ole.model.category;

public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
