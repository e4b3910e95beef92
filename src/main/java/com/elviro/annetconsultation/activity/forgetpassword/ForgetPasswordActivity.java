/*
 * Shows only a fixed message telling the user to contact an administrator to reset the password.
 * Nothing is sent to the server and no result is returned to the caller.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("忘记密码");
        TextView text = new TextView(this);
        text.setText("请联系管理员重置密码");
        setContentView(text);
    }
}
