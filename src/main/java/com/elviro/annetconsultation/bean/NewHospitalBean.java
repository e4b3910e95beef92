package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 医院（机构）
 */
@Data
public class NewHospitalBean implements Serializable {
    private String orgCode;
    private String orgName;
    private String logoUrl;
}
