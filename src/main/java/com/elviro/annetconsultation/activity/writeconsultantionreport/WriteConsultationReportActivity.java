/*
 * Shows a consultation report screen for a given idNo, with the id in a single TextView after the
 * label. Callers open it for a result and pass an editable flag.
 */
package com.elviro.annetconsultation.activity.writeconsultantionreport;

import android.os.Bundle;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 书写会诊报告 / 影像表现（idNo）
 */
public class WriteConsultationReportActivity extends BaseActivity {
    /**
     * Launched with startActivityForResult, so the caller's onActivityResult is called with
     * requestCode when this screen finishes.
     */
    public static void start(Activity activity, boolean editable, String idNo, int requestCode) {
        Intent intent = new Intent(activity, WriteConsultationReportActivity.class);
        intent.putExtra("editable", editable);
        intent.putExtra("idNo", idNo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        // If the intent has no "idNo" extra, getStringExtra returns null and the text reads "null"
        // after the label.
        textView.setText("会诊报告 " + getIntent().getStringExtra("idNo"));
        setContentView(textView);
    }
}
