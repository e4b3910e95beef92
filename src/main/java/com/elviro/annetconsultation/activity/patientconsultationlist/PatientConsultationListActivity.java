/*
 * Shows only a fixed consultation and referral record label as the whole content view, after
 * BaseActivity's setup. No records are loaded here.
 */
package com.elviro.annetconsultation.activity.patientconsultationlist;

import android.os.Bundle;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;

/**
 * 病人或自定义病历的会诊/转诊记录
 */
public class PatientConsultationListActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("会诊/转诊记录");
        setContentView(textView);
    }
}
