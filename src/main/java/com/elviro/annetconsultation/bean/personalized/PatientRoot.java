/*
 * A patient in the personalized list, with ward, doctors, identifiers and lab results; isCritical
 * asks each lab result in turn.
 */
package com.elviro.annetconsultation.bean.personalized;

import java.util.List;

import lombok.Data;

/**
 * 个性化患者列表中的一个患者（原生库返回的 JSON），带其检验结果。
 */
@Data
public class PatientRoot {
    private String AGE;
    private String NAME;
    private String GENDER;
    private String BEDNO;
    private String DEPTNAME;
    private String DEPTCODE;
    private String TREATMENTDOCTOR;
    private String TUBEBEDDOCTOR;
    private String PATIENTSNO;
    private String PATIENTNO;
    private List<PatientLab> LAB;

    /**
     * Returns the lab list itself, which may be null, so callers that loop over it must check for
     * null first.
     */
    public List<PatientLab> getAllPatientLab() {
        return LAB;
    }

    /** 是否有危急值 */
    public boolean isCritical() {
        // A null list counts as having no critical value, and so does an empty list; the loop
        // stops at the first critical result.
        if (LAB != null) {
            for (PatientLab lab : LAB) {
                if (lab.isCritical()) {
                    return true;
                }
            }
        }
        return false;
    }
}
