package com.elviro.annetconsultation.activity.newwebview;

import com.elviro.annetconsultation.activity.WebViewActivity;

/**
 * 网页（URL、TITLE）：即 WebViewActivity
 */
public class NewWebViewActivity extends WebViewActivity {
}
