/*
 * Shows only the fixed label 病例摘要 in a TextView without calling initHead, so the title-bar fields
 * stay null.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.widget.TextView;


/**
 * 会议病例摘要（PDF）
 */
public class PDFActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("病例摘要");
        setContentView(textView);
    }
}
