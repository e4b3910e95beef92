/*
 * Keeps the selected hospital, department, department list and patient in static fields shared by
 * the whole process, with no locking. Several getters and setters are aliases of one another.
 * Setting the patient also marks it as the focus patient of the current hospital, so a patient set
 * before any hospital is chosen is recorded on no hospital.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;

import java.util.List;

/**
 * 当前会话：所选医院、科室（及该医院的科室列表）与当前患者。
 */
public class SessionManager {
    private static NewHospitalBean hospital;
    private static PatientBean patient;
    private static PatientDepartmentBean department;
    /**
     * Filled by DepartmentService.getDepartmentList. Changing the hospital does not clear it; the
     * org code check there decides whether it is reused.
     */
    private static List<PatientDepartmentBean> departmentList;

    public static NewHospitalBean getHospital() {
        return hospital;
    }

    public static NewHospitalBean getHospitalBean() {
        return hospital;
    }

    public static void setHospital(NewHospitalBean hospital) {
        SessionManager.hospital = hospital;
    }

    public static String getOrgCode() {
        // Null when no hospital is selected, unlike PatientSession.getOrgCode, which returns "".
        return hospital == null ? null : hospital.getOrgCode();
    }

    public static PatientBean getPatient() {
        return patient;
    }

    /** 选中的患者即所选医院的关注病人 */
    public static void setPatient(PatientBean patient) {
        SessionManager.patient = patient;
        // With no hospital selected, only the field changes. Passing null also clears the
        // hospital's focus patient.
        if (hospital != null) {
            hospital.setFocusPatient(patient);
        }
    }

    public static PatientBean getCurrentPatient() {
        return patient;
    }

    public static void setCurrentPatient(PatientBean patient) {
        setPatient(patient);
    }

    public static String getPatientSno() {
        return patient == null ? null : patient.getPatientSno();
    }

    public static PatientDepartmentBean getDepartment() {
        return department;
    }

    public static void setDepartment(PatientDepartmentBean department) {
        SessionManager.department = department;
    }

    public static List<PatientDepartmentBean> getDepartmentList() {
        return departmentList;
    }

    public static void setDepartmentList(List<PatientDepartmentBean> departmentList) {
        SessionManager.departmentList = departmentList;
    }
}
