/*
 * Fills the screen with a WebView built in code, with JavaScript enabled, and loads the URL extra.
 */
package com.sylavik.angelsalemany;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

// Mostra la pàgina de l'extra URL i segueix els enllaços dins el mateix WebView
public class WebViewDialogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is no layout file: the WebView itself is the content view, so tests find it as the
        // first child of android.R.id.content.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
