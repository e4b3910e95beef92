/*
 * Tells the user that the account in the userId extra has a weak password that should be changed;
 * the page only shows text.
 */
package com.elviro.annetconsultation.activity.accountmodifypassword;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * 修改密码
 */
public class AccountModifyPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("修改密码");
        TextView text = new TextView(this);
        text.setText("账号 " + getIntent().getStringExtra("userId") + " 的密码强度较弱，请修改密码");
        setContentView(text);
    }
}
