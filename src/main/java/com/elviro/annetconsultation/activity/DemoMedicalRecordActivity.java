/*
 * Shows one patient's medical record for demonstration. onCreate reads a PatientBean from the
 * launching intent's "PATIENT" extra, then styles the shared header with white icons and title and
 * places a TabHoloMedicalFragment built from that patient into the record container. The patient
 * must be read before initView runs, because the fragment is created from it during view setup.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.TabHoloMedicalFragment;
import com.elviro.annetconsultation.util.ResourceUtils;

/**
 * DemoMedicalRecordActivity
 * 演示用
 */
public class DemoMedicalRecordActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Set once from the intent; it is null when the extra is absent, and is handed to the fragment
     * unchanged.
     */
    private PatientBean patient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_medical_record);
        // Must come before initView, which builds the fragment from this field.
        loadPatient();
        initView();
    }

    private void loadPatient() {
        patient = (PatientBean) getIntent().getSerializableExtra("PATIENT");
    }

    private void initView() {
        initHead();
        headLayout.setBackgroundResource(R.color.common_head_bg);
        backButton.setImageResource(R.drawable.annet_nav_back_white);
        rightButton.setImageResource(R.drawable.annet_nav_scan_grey);
        // The button stays in the layout but is invisible; onClick acts only on the back button's
        // id.
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(ResourceUtils.getString(R.string.demo_record));
        titleView.setTextColor(getResources().getColor(R.color.common_font_white));
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        showRecordFragment();
    }

    private void showRecordFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment already sits in the container before adding the record
        // fragment.
        fragmentTransaction.replace(R.id.ll_demo_medical_record, TabHoloMedicalFragment.newInstance(patient));
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }
}
