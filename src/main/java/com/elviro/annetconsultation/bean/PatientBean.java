/*
 * Serializable Lombok patient record that keeps every value as a string except the concerned flag
 * and the list position.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 患者：患者卡片、患者列表、搜索结果与当前会话患者共用。
 */
@Data
public class PatientBean implements Serializable {
    private String patientName;
    private String age;
    private String gender;
    private String bedNo;
    private String deptNo;
    private String deptName;
    private String treatmentDoctor;
    private String bedDoctor;
    private String doctorCode;
    /** 住院号/就诊流水号 */
    private String patientSno;
    /** 病人号 */
    private String patientNo;
    /** 是否已关注 */
    private boolean concerned;
    /** 列表中被点击的位置 */
    private int position;
    /** 病区 */
    private String bqId;
    /** 入院时间 */
    private String patientStartTime;
    /** 护理级别 "0"～"3" */
    private String nursingGrade;
    /** 首次病程 */
    private String firstCourse;
    /** 所属机构编号 */
    private String hospital;

    /**
     * Lombok already generates isConcerned for this boolean; this adds a get-prefixed accessor
     * that returns the same field.
     */
    public boolean getConcerned() {
        return concerned;
    }
}
