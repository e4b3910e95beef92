/*
 * Serializable Lombok record of a patient, a diagnosis, a visit type and an optional Detail;
 * Detail must also stay Serializable, or serializing the record fails.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 病历
 */
@Data
public class MedicalRecordBean implements Serializable {
    private String medicalId;
    private String patientName;
    private String diseasesName;
    /** "1" 男，"2" 女 */
    private String patientGender;
    private String patientAge;
    private String createTime;
    /** 门诊、住院等 */
    private String treatType;
    private Detail detail;
    /** 病历页的打开方式 */
    private int RECORD_MODE;

    @Data
    public static class Detail implements Serializable {
        private String treatDepart;
        private String treatHospital;
    }
}
