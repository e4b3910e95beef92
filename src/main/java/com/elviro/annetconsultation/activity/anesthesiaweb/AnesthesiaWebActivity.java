/*
 * Loads the anesthesia record page from the media server in a full-screen WebView, passing
 * patientSno and bqId as query parameters.
 */
package com.elviro.annetconsultation.activity.anesthesiaweb;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elviro.annetconsultation.util.ServerConfig;
import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 手术麻醉记录网页（patientSno、bqId）
 */
public class AnesthesiaWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The extras are appended without URL encoding, and an absent extra becomes the text null.
        webView.loadUrl(ServerConfig.mediaUrl + "/anesthesia?patientSno=" + getIntent().getStringExtra("patientSno")
                + "&bqId=" + getIntent().getStringExtra("bqId"));
    }
}
