/*
 * PatientListActivity implements this: choosing a department saves it and loads its patients, and
 * reselecting a hospital finishes that screen.
 */
package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;

/**
 * 科室列表的选择结果
 */
public interface DepartmentSelectListener {
    void onDepartmentSelected(PatientDepartmentBean department);

    /** 科室加载失败后选择重新选择医院 */
    void onReselectHospital(NewHospitalBean hospital);
}
