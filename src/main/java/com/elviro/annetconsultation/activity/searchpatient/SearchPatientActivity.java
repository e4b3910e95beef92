/*
 * Builds three search pages for the given hospital, for in-hospital, outpatient and discharged
 * patients, in a ViewPager with matching tabs. onPatientSelected returns the chosen patient as the
 * PATIENT extra with RESULT_OK and closes the screen. PatientListActivity reads that extra back.
 */
package com.elviro.annetconsultation.activity.searchpatient;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.adapter.HomePagerAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment;
import com.elviro.annetconsultation.fragment.searchpatient.SearchPatientFragment.SearchType;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 搜索患者：住院、门诊、离院三页（extra hospital），选中的患者作为结果（extra PATIENT）返回。
 */
public class SearchPatientActivity extends BaseActivity_ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        NewHospitalBean hospital = (NewHospitalBean) getIntent().getSerializableExtra("hospital");
        ArrayList<Fragment> pages = new ArrayList<>();
        // The page order must match the titles list below: index 0 is in-hospital, 1 is outpatient
        // and 2 is discharged.
        for (SearchType type : new SearchType[]{SearchType.InHospital, SearchType.Outpatient, SearchType.LeaveHospital}) {
            pages.add(SearchPatientFragment.newInstance(hospital, type));
        }
        ViewPager pager = findViewById(R.id.vp_search_patient);
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), pages, Arrays.asList("住院", "门诊", "离院")));
        ((TabLayout) findViewById(R.id.tab_search_patient)).setupWithViewPager(pager);
    }

    /**
     * Called with the picked patient. The caller reads the PATIENT extra back with
     * getSerializableExtra and casts it to PatientBean.
     */
    public void onPatientSelected(PatientBean patient) {
        setResult(RESULT_OK, new Intent().putExtra("PATIENT", patient));
        finish();
    }
}
