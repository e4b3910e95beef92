/*
 * Shows a centered 20 sp 支付成功 message that closes the page on tap. As a plain AppCompatActivity,
 * it is not tracked in the application's page registry.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 支付成功
 */
public class PaySuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        textView.setText("支付成功");
        textView.setOnClickListener(v -> finish());
        setContentView(textView);
    }
}
