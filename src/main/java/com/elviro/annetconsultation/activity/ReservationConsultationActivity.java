/*
 * Shows one text view, built in code with no layout, that names the consultation whose id arrives
 * in the intent extra consultationId.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.TextView;


/**
 * 预约会诊：显示新建的会诊单
 */
public class ReservationConsultationActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // If the extra is missing, getStringExtra returns null and the string concatenation prints
        // it as "null".
        textView.setText("预约会诊 " + getIntent().getStringExtra("consultationId"));
        setContentView(textView);
    }
}
