/*
 * Keeps the current patient's age, gender, name and bed number in a private preferences file,
 * written in the background through apply. The patient key is not read from that file but from the
 * patient object saved through SpUtil, so clear leaves the key unchanged.
 */
package com.elviro.annetconsultation.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.util.SpUtil;

/**
 * 当前病人的基本信息；缓存键为本地保存的病人（SpUtil "patientBean"）的病人号
 */
public class PatientPrefs {
    private static SharedPreferences prefs() {
        // Looked up on every call; the platform returns the same instance for a given file name,
        // so repeated lookups do not reload the file.
        return CCPApplication.getInstance().getSharedPreferences("patient_prefs", Context.MODE_PRIVATE);
    }

    public static void clear() {
        // apply updates the in-memory values at once and writes to disk in the background.
        prefs().edit().clear().apply();
    }

    public static void setAge(String age) {
        prefs().edit().putString("age", age).apply();
    }

    public static void setGender(String gender) {
        prefs().edit().putString("gender", gender).apply();
    }

    public static void setPatientName(String name) {
        prefs().edit().putString("patientName", name).apply();
    }

    public static void setBedNo(String bedNo) {
        prefs().edit().putString("bedNo", bedNo).apply();
    }

    public static String getCachedKey() {
        PatientBean patient = SpUtil.get("patientBean", PatientBean.class);
        // Gives an empty string when no patient is saved or the patient has no number, so it never
        // returns null.
        return patient == null || patient.getPatientSno() == null ? "" : patient.getPatientSno();
    }
}
