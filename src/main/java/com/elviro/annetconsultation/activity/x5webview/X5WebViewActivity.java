/*
 * Hosts a full-screen X5WebView that loads the URL passed in the intent and shows the passed title
 * as the screen title. Both start helpers go through startWithTitle.
 */
package com.elviro.annetconsultation.activity.x5webview;

import android.os.Bundle;
import android.content.Context;
import android.content.Intent;

import com.elviro.annetconsultation.view.X5WebView;
import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * X5 网页（影像三维重建、影像学习）
 */
public class X5WebViewActivity extends BaseActivity {
    public static void start(Context context, String url) {
        // Passes an empty title, so the screen title is blank rather than the activity's default
        // label.
        startWithTitle(context, url, "");
    }

    public static void startWithTitle(Context context, String url, String title) {
        Intent intent = new Intent(context, X5WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTitle receives null if the activity was started without the "title" extra.
        setTitle(getIntent().getStringExtra("title"));
        X5WebView webView = new X5WebView(this, null);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
