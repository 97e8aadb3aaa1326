/*
 * A full-screen WebView with JavaScript enabled that loads the page URL from the data extra.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the H5 pay page in "data", sent with the "refer" extra as Referer; back returns to the
 * top-up screen.
 */
public class WXH5PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIntent().getStringExtra("refer"));
        webView.loadUrl(getIntent().getStringExtra("data"), headers);
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with RESULT_OK, without stepping back through the page history.
        setResult(RESULT_OK);
        finish();
    }
}
