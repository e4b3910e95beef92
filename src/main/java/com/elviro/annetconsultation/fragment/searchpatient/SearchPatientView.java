/*
 * Callbacks the search presenter needs: an activity used to open preferences, and a sink that
 * displays a patient list.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.activity.BaseActivity_;
import com.elviro.annetconsultation.bean.PatientBean;

import java.util.List;

/**
 * 搜索患者的视图
 */
public interface SearchPatientView {
    BaseActivity_ getBaseActivity();

    void showPatients(List<PatientBean> patients);
}
