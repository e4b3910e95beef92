/*
 * Shows one button labelled with the checkPhone extra. Tapping it returns RESULT_OK to the caller
 * and closes the screen, with no other step, so any real confirmation must happen in the caller.
 */
package com.elviro.annetconsultation.activity.ca;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

/**
 * CA认证
 */
public class CaSignatureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("CA认证");
        Button button = new Button(this);
        button.setText("确认认证 " + getIntent().getStringExtra("checkPhone"));
        button.setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        setContentView(button);
    }
}
