/*
 * Contract between the patient search screen and its presenter. The view is attached first. After
 * that the screen can ask for history display, history clearing, three search modes and patient
 * selection.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import com.elviro.annetconsultation.bean.PatientBean;

/**
 * 搜索患者：住院实时搜索、门诊/离院按条件与时间范围搜索，以及选中患者的历史记录。
 */
public interface SearchPatientPresenter {
    void attachView(SearchPatientView view);

    /** 显示历史记录 */
    void start();

    void clearHistory();

    void searchInHospital(String key);

    void searchOutpatient(String key, String condition, String time);

    void searchLeaveHospital(String key, String condition, String time);

    void onPatientClick(PatientBean patient);
}
