/*
 * Runs one HttpCall on AsyncTask's background thread and delivers the body text to onResponse on
 * the UI thread. Before sending, it replaces a known host prefix in the URL with the ole.backend
 * setting when that is present. Parameters are form-encoded into the query for a GET or into the
 * body for a POST. An IOException or an empty body becomes the NO_ANSWER JSON, so onResponse gets
 * a string in the backend's shape even when no answer arrives.
 */
package com.example.alexa.ole.api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpRequest extends AsyncTask<HttpCall, String, String> {
    private static final String TAG = "HttpRequest";
    private static final String[] HOSTS = {"https://api.shop.example/", "https://adm.shop.example/", "https://backend.example/"};
    // Handed to onResponse when no answer arrives at all, in the protocol's own shape.
    static final String NO_ANSWER = "{\"code\":503,\"status\":\"fail\",\"msg\":\"No connection\",\"message\":\"No connection\"}";

    @Override
    protected String doInBackground(HttpCall... params) {
        // Only the first call is sent; any further calls passed to execute are ignored.
        HttpCall call = params[0];
        HttpURLConnection conn = null;
        try {
            String query = encode(call.getParams());
            String url = rewrite(call.getUrl());
            if (call.getMethodtype() != HttpCall.POST && !query.isEmpty())
                url += (url.contains("?") ? "&" : "?") + query;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (call.getMethodtype() == HttpCall.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(query.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                conn.setRequestMethod("GET");
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so the backend's error
            // JSON still reaches onResponse.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String body = in == null ? "" : read(in);
            return body.isEmpty() ? NO_ANSWER : body;
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + call.getUrl(), e);
            return NO_ANSWER;
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onResponse(result);
    }

    /**
     * Does nothing here; an override receives the body.
     */
    public void onResponse(String response) {
    }

    static String rewrite(String url) {
        String backend = BackendHelper.backendSetting();
        if (backend == null || url == null) return url;
        for (String host : HOSTS) {
            // Only the first matching prefix is replaced and the rest of the URL is kept, so the
            // same path is requested from the configured backend.
            if (url.startsWith(host)) return backend + url.substring(host.length());
        }
        return url;
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) continue;
            if (sb.length() > 0) sb.append('&');
            // Key and value are both UTF-8 URL-encoded, so a space becomes "+" and an "&" inside a
            // value cannot split the parameters.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) out.write(buf, 0, n);
            // Decoding happens only after the whole body is read, so a multibyte character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }
}
