/*
 * Configures a Tencent X5 WebView at construction. It enables JavaScript, DOM storage and
 * geolocation, uses a wide viewport with overview mode and turns zoom off. Form data is saved but
 * passwords are not, and a plain WebViewClient is installed.
 */
package com.elviro.annetconsultation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
    public X5WebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureSettings();
        this.getView().setClickable(true);
        // Removes three named JavaScript bridge objects, so page scripts cannot call them if the
        // runtime registered them.
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibilityTraversal");
        this.removeJavascriptInterface("accessibility");
    }

    private void configureSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setBuiltInZoomControls(true);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheEnabled(false);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(false);
        webSetting.setSaveFormData(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setSupportZoom(false);
        // This second call overrides the true set above, so built-in zoom controls end up off.
        webSetting.setBuiltInZoomControls(false);
        webSetting.setGeolocationEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // With a WebViewClient set, links the page follows load inside this view rather than being
        // handed to other apps.
        this.setWebViewClient(new WebViewClient());
    }
}
