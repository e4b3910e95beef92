/*
 * Serializable Lombok record for a consultation or referral form, holding the form itself, its
 * members, the patient, the referral target and free-text fields such as purpose and diagnosis.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 会诊/转诊单
 */
@Data
public class Consultation implements Serializable {
    private String consultationId;
    /**
     * Lombok keeps this field's capitals in the generated names, giving getCONSULTATION_TYPE and
     * setCONSULTATION_TYPE.
     */
    private int CONSULTATION_TYPE;
    private String sessionId;
    private String token;
    private String title;
    private String state;
    private String userId;
    private String name;
    private String orgCode;
    private String orgName;
    private String departmentNo;
    private String departmentName;
    /**
     * Set independently of members; no code here derives the names or the count from that list.
     */
    private String memberNames;
    private int memberCount;
    /**
     * Starts as an empty list, so a fresh instance returns a list here rather than null until a
     * setter stores something else.
     */
    private List<ConsultationMember> members = new ArrayList<>();
    private String patientName;
    private String patientGender;
    private String patientAge;
    private String patientBedNo;
    private String patientSno;
    private String patientSnoType;
    private String patientNo;
    private String patientHospital;
    private String patientDepartment;
    private String patientDeptCode;
    private String transConsultationId;
    private String transConsultationType;
    private String transCode;
    private String referralOrgCode;
    private String referralOrgName;
    private String referralDepartmentNo;
    private String referralDepartmentName;
    private String referralCenterBelongs;
    private String purpose;
    private String remark;
    private String diagnosis;
    private String ignoreController;
}
