/*
 * Serializable data record for one academic-circle post, combining post fields, creator details
 * and an attached patient's details; Lombok generates accessors, equals and hashCode. Every field
 * carries @Expose, so a Gson instance built to honour that annotation reads and writes all of
 * them.
 */
package com.elviro.annetconsultation.bean;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import lombok.Data;

/**
 * 学术圈动态
 */
@Data
public class AcademicBean implements Serializable {
    @Expose
    private String id;
    @Expose
    private String createTime;
    @Expose
    private String content;
    @Expose
    private String creator;
    @Expose
    private String creatorName;
    @Expose
    private String creatorLogoUrl;
    @Expose
    private String patientOrgCode;
    @Expose
    private String patientInfo;
    @Expose
    private String patientSno;
    @Expose
    private String patientName;
    @Expose
    private String age;
    @Expose
    private String gender;
    @Expose
    private String bedNo;
    @Expose
    private String patientNo;
    @Expose
    private String patientStartTime;
    @Expose
    private String deptNo;
    @Expose
    private String deptName;
    @Expose
    private String nursingGrade;
    @Expose
    private String token;
    @Expose
    private String type;
}
