/*
 * Shows a web page in an embedded WebView, using the URL, title and title-visibility flag taken
 * from the launching Intent. onCreate builds the header and views, then checkNetworkThenLoad
 * checks connectivity in the background. If the network is available, initWebView loads and
 * configures the page; if not, the WebView is hidden and a warning icon is shown. The loadFailed
 * flag is shared by both failure paths and the click handler, so a tap on the root layout retries
 * only after a failure, while the refresh button always retries. The lifecycle methods forward
 * pause and resume to the WebView and tear it down on destroy.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.util.CommonHelper;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.StringUtil;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both are overwritten in onCreate by getStringExtra, which returns null when the extra is
     * missing, so the empty-string defaults do not survive a launch without extras.
     */
    private String url = "";
    private String title = "";
    private WebView webView;
    private boolean showTitle = true;
    private ImageView warningIcon;
    private RelativeLayout rootLayout;
    /**
     * Set by onReceivedError or by a failed connectivity check, and cleared by retryLoad; onClick
     * reads it to decide whether a tap on the root layout should retry.
     */
    private boolean loadFailed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        setContentView(R.layout.activity_web_view);
        initHead();
        url = getIntent().getStringExtra("URL");
        title = getIntent().getStringExtra("TITLE");
        showTitle = getIntent().getBooleanExtra("showTitle", true);

        LogUtil.log("跳转WebView " + title);
        // initViews must run before checkNetworkThenLoad, because the async result handler uses
        // webView and warningIcon, which are looked up there.
        initViews();
        checkNetworkThenLoad();
    }

    private void initWebView() {
        // The load starts before the settings and clients below are assigned. Each retry calls
        // this method again, so every setting, both clients and the JavaScript interface are
        // reapplied on every attempt.
        webView.loadUrl(url);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        // Bypasses the HTTP cache so a retry fetches the page again from the network instead of
        // replaying a stored copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setAppCacheEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadFailed = true;
                webView.setVisibility(View.GONE);
                warningIcon.setVisibility(View.VISIBLE);
            }
        });
        // Back steps through the WebView history while there is any; once canGoBack is false the
        // listener returns false and the key reaches the activity.
        webView.setOnKeyListener((v, keyCode, event) -> {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
            return handled;
        });

        // The page's JavaScript can call exit.clickOnExit() to close this activity.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickOnExit() {
                finish();
            }
        }, "exit");
    }

    /**
     * headLayout, titleView, backButton and rightButton are inherited from BaseActivity and are
     * filled by initHead, which onCreate runs before this method.
     */
    private void initViews() {
        headLayout = findViewById(R.id.web_head);
        headLayout.setBackgroundResource(R.color.common_base_head);

        // An empty title hides the header even when showTitle is true; showTitle only matters when
        // a title is present.
        if (StringUtil.isEmpty(title)) {
            headLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            titleView.setTextColor(getResources().getColor(R.color.common_font_black));
            headLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        }

        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(this);

        rightButton.setImageResource(R.drawable.annet_icon_refresh_grey);
        //设置refreshButton灰度
        ColorMatrix matrix = new ColorMatrix();
        //设置灰度矩阵
        matrix.setSaturation(0);
        //封装成颜色过滤器
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        //为imageView函数颜色过滤器
        rightButton.setColorFilter(filter);
        rightButton.setOnClickListener(this);
        webView = findViewById(R.id.web);
        warningIcon = findViewById(R.id.iv_annet_tool_warning);
        rootLayout = findViewById(R.id.rl_webView);
        // Taps on the root layout are ignored by onClick unless the last load failed.
        rootLayout.setOnClickListener(this);
    }

    /**
     * Restores the WebView-visible state before checking again; if the network is still
     * unavailable, onPostExecute hides the WebView and shows the warning again.
     */
    private void retryLoad() {
        loadFailed = false;
        warningIcon.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        checkNetworkThenLoad();
    }

    private void checkNetworkThenLoad() {
        // onPreExecute and onPostExecute run on the main thread and doInBackground on a worker
        // thread, so the waiting dialog is shown before the check and dismissed after it, whatever
        // the result. The string passed to execute is never read.
        new AsyncTask<Object, Void, Boolean>() {

            protected void onPreExecute() {
                CommonHelper.showWaitingDialog(WebViewActivity.this);
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                return CommonHelper.isNetworkAvailable(WebViewActivity.this);
            }

            protected void onPostExecute(Boolean result) {
                CommonHelper.dismissProgressDialog();
                if (result) {
                    initWebView();
                } else {
                    loadFailed = true;
                    webView.setVisibility(View.GONE);
                    warningIcon.setVisibility(View.VISIBLE);
                }
            }
        }.execute("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.rl_webView:
                if (loadFailed) {
                    retryLoad();
                }
                break;
            // Unlike the root-layout tap, the refresh button reruns the network check and a full
            // initWebView even when the page loaded successfully.
            case R.id.iv_basehead_right:
                retryLoad();
                break;
            default:
                break;
        }
    }

    /**
     * Confirms every JavaScript alert at once and returns true, so no dialog appears and the page
     * script continues as if the user had pressed OK.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent and emptied before destroy(), because destroy()
        // is meant for a WebView that is no longer in the view hierarchy.
        rootLayout.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }
}
