/*
 * Serializable Lombok record of a doctor's profile, including organization, office, role,
 * specialty, ID number and licence number.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 医院数据账号对应的医生信息
 */
@Data
public class DoctorBean implements Serializable {
    private String gender;
    private String name;
    private String orgName;
    private String office;
    private String officeName;
    private String role;
    private String goodAt;
    private String idNumber;
    private String licenceNo;
}
