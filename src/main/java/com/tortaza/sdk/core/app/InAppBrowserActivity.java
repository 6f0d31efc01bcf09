/*
 * Displays the launching Intent's "url" extra in a WebView that fills the screen; setting a plain
 * WebViewClient makes followed links load inside that WebView instead of being handed to another
 * app.
 */
package com.tortaza.sdk.core.app;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of its "url" extra; links inside it stay in it.
 */
public class InAppBrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
