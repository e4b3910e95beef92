/*
 * Turns JSON into a DoctorBean, or returns null for malformed input or a result with no name.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.google.gson.Gson;

/**
 * 解析CDS绑定医院时返回的医生信息（JSON）
 */
public class DoctorParser {

    /**
     * @return 医生信息；内容不是医生信息时返回null
     */
    public static DoctorBean parseDoctor(String json) {
        try {
            DoctorBean doctor = new Gson().fromJson(json, DoctorBean.class);
            // Gson returns null for empty input; an object without a name is treated as something
            // other than a doctor.
            return doctor == null || doctor.getName() == null ? null : doctor;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
