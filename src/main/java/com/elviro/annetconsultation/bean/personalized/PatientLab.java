/*
 * One lab result of a patient, with every field held as a string; isCritical is true only when
 * CRITICAL is exactly "1".
 */
package com.elviro.annetconsultation.bean.personalized;

import lombok.Data;

/**
 * 患者的一条检验结果；EXCEPTION "1" 偏高、"2" 偏低，CRITICAL "1" 为危急值。
 */
@Data
public class PatientLab {
    private String CNNAME;
    private String ENNAME;
    private String LABNAME;
    private String REPORTTIME;
    private String VALUE;
    private String REF;
    private String EXCEPTION;
    private String CRITICAL;

    public boolean isCritical() {
        // Calling equals on the literal makes a null CRITICAL read as not critical instead of
        // throwing.
        return "1".equals(CRITICAL);
    }
}
