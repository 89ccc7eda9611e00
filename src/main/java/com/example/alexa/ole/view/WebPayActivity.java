/*
 * Sends a Redsys payment form as a form-encoded POST from a WebView and shows the gateway's pages
 * there. onCreate reads the "urlWeb" bundle and builds the body from its version, mercha and
 * signature values through encode. It then posts that body to url. Without a url it only toasts
 * web_pay_error and leaves an empty page that the toolbar closes.
 */
package com.example.alexa.ole.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.alexa.ole.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Posts the Redsys form fields of PreparePayActivity's bundle "urlWeb" {url, mercha, signature,
 * version} to url and shows the gateway's answer.
 */
public class WebPayActivity extends AppCompatActivity {

    private static final String TAG = "WebPayActivity";
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);

        Toolbar toolbar = findViewById(R.id.toolbarWebPay);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.web_pay_title);
        toolbar.setNavigationOnClickListener(v -> finish());

        webView = findViewById(R.id.web_pay);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the gateway's redirects and links inside this WebView
        // instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());

        Bundle redsys = getIntent().getBundleExtra("urlWeb");
        String url = redsys == null ? null : redsys.getString("url");
        // A missing bundle and a null or empty url take the same path, and the activity stays
        // open.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.web_pay_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each value is URL-encoded so that characters such as '+', '=' and '/' survive in the
        // form body. For example, "a+b=" becomes "a%2Bb%3D".
        String body = "Ds_SignatureVersion=" + encode(redsys.getString("version"))
                + "&Ds_MerchantParameters=" + encode(redsys.getString("mercha"))
                + "&Ds_Signature=" + encode(redsys.getString("signature"));
        Log.i(TAG, "post to " + url);
        webView.postUrl(url, body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A null value becomes an empty field. UTF-8 is always available on Android, so the catch
     * exists only because URLEncoder declares the checked exception.
     */
    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
