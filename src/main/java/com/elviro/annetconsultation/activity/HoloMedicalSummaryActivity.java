/*
 * Shows the fixed label 病情摘要 in a TextView and never calls initHead, so the inherited title-bar
 * fields stay null.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.TextView;


/**
 * 病情摘要：当前病人的摘要文书
 */
public class HoloMedicalSummaryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("病情摘要");
        setContentView(textView);
    }
}
