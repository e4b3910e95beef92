/*
 * Serializable Lombok department record.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 科室：编码、名称与在院人数
 */
@Data
@NoArgsConstructor
public class PatientDepartmentBean implements Serializable {
    private String depCode;
    private String departmentName;
    private int patientNum;

    public PatientDepartmentBean(String depCode, String departmentName) {
        this.depCode = depCode;
        this.departmentName = departmentName;
    }
}
