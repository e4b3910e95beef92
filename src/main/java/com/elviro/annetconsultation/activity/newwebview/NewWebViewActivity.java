package com.elviro.annetconsultation.activity.newwebview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 网页（URL、TITLE）
 */
public class NewWebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("TITLE"));
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
