/*
 * Login payload with the email, token and secret key the server returns.
 */
package com.example.alexa.ole.model.emailLogin.login;

public class LoginData {
    private String email;
    private String token;
    private String secretKey;

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
