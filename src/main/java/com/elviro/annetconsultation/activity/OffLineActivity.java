/*
 * Shows a fixed notice that the account was forced offline. As a plain AppCompatActivity, it is
 * not registered with the application's page tracking.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 下线通知
 */
public class OffLineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("下线通知");
        TextView text = new TextView(this);
        text.setText("您的账号已在其他设备登录，已被强制下线");
        setContentView(text);
    }
}
