/*
 * Holds one request for HttpRequest: the method, the URL and the form parameters. HttpRequest
 * sends any method other than POST as a GET, including the unset value 0.
 */
package com.example.alexa.ole.api;

import java.util.HashMap;

public class HttpCall {
    public static final int GET = 1;
    public static final int POST = 2;

    private int methodtype;
    private String url;
    /**
     * Entries with null values are skipped when the parameters are encoded.
     */
    private HashMap<String, String> params;

    public int getMethodtype() {
        return methodtype;
    }

    public void setMethodtype(int methodtype) {
        this.methodtype = methodtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}
