package com.example.alexa.ole.api;

import android.content.Context;

import com.example.alexa.ole.R;

/**
 * Maps a body code or an HTTP status to the text shown to the user; "" when there is nothing to
 * tell (success, or no token sent because the user is logged out).
 */
public class BackendCode {
    public static final int SUCCESS = 200;
    public static final int BAD_REQUEST = 400;
    public static final int TOKEN_INVALID = 401;
    public static final int NO_TOKEN = 402;
    public static final int BAD_SIGN = 403;
    public static final int NOT_FOUND = 404;
    public static final int SERVER_ERROR = 500;
    public static final int NO_CONNECTION = 503;

    public static String verifyCode(Context context, int code) {
        if ((code >= 200 && code < 300) || code == NO_TOKEN) return "";
        switch (code) {
            case BAD_REQUEST:
                return context.getString(R.string.code_bad_request);
            case TOKEN_INVALID:
                return context.getString(R.string.code_token_invalid);
            case BAD_SIGN:
                return context.getString(R.string.code_bad_sign);
            case NOT_FOUND:
                return context.getString(R.string.code_not_found);
            case SERVER_ERROR:
                return context.getString(R.string.code_server_error);
            case NO_CONNECTION:
                return context.getString(R.string.code_no_connection);
            default:
                return context.getString(R.string.code_other, code);
        }
    }
}
