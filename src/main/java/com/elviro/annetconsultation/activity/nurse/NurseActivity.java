/*
 * Shows a nursing-record label followed by the patientSno extra as the whole content view, after
 * BaseActivity's setup. If the extra is missing, the label ends in "null".
 */
package com.elviro.annetconsultation.activity.nurse;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 护理记录（patientSno、bqId）
 */
public class NurseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("护理记录 " + getIntent().getStringExtra("patientSno"));
        setContentView(textView);
    }
}
