/*
 * Gives callers non-null strings for the current patient and hospital, falling back to "" where
 * SessionManager has none, and also reports the display density.
 */
package com.elviro.annetconsultation.service;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.NewHospitalBean;

/**
 * 当前病人的会话信息：病人号、机构编号和屏幕缩放比例
 */
public class PatientSession {
    public static String getPatientSno() {
        String sno = SessionManager.getPatientSno();
        return sno == null ? "" : sno;
    }

    public static String getOrgCode() {
        NewHospitalBean hospital = SessionManager.getHospitalBean();
        return hospital == null ? "" : hospital.getOrgCode();
    }

    public static double getScale() {
        // Density is the dp-to-pixel factor, e.g. 3.0 on a screen where 1 dp is 3 px.
        return CCPApplication.getInstance().getResources().getDisplayMetrics().density;
    }
}
