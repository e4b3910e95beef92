/*
 * Base for pages with the common title bar: initHead looks up its five views and stores them in
 * protected fields for subclasses. All five fields stay null until initHead runs.
 */
package com.elviro.annetconsultation.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.R;

/**
 * 带公共标题栏（layout_base_head）的页面基类
 */
public class BaseActivity extends BaseActivity_ {

    protected View headLayout;
    protected ImageView backButton;
    protected ImageView rightButton;
    protected TextView rightText;
    protected TextView titleView;

    /** 绑定公共标题栏，在 setContentView 之后调用 */
    protected void initHead() {
        // If the layout lacks any of these ids, findViewById leaves that field null instead of
        // failing.
        headLayout = findViewById(R.id.rl_basehead);
        backButton = findViewById(R.id.iv_basehead_back);
        rightButton = findViewById(R.id.iv_basehead_right);
        rightText = findViewById(R.id.tv_basehead_right_text);
        titleView = findViewById(R.id.tv_basehead_title);
    }
}
