/*
 * Shows one confirm button. Tapping it finishes with result code 1002, not RESULT_OK, so a caller
 * waiting on this screen must check for 1002 to detect confirmation.
 */
package com.elviro.annetconsultation.activity.confirmwechatlogin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

/**
 * 微信登录
 */
public class ConfirmWeChatLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("微信登录");
        Button button = new Button(this);
        button.setText("确认使用微信登录");
        button.setOnClickListener(v -> {
            setResult(1002);
            finish();
        });
        setContentView(button);
    }
}
