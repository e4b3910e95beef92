/*
 * Shows a screen whose title and only content, a single TextView built in code, both read the
 * gesture-password setting label.
 */
package com.elviro.annetconsultation.activity.settinggesturepassword;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 设置手势密码
 */
public class SettingGesturePasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("设置手势密码");
        TextView text = new TextView(this);
        text.setText("设置手势密码");
        setContentView(text);
    }
}
