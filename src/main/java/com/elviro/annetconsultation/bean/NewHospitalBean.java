/*
 * Serializable Lombok record of one organization, carrying its focused patient, the user's data
 * account there and its configuration. PatientBean and both nested classes must stay Serializable
 * for the whole bean to serialize.
 */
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
    /** 当前关注的病人 */
    private PatientBean focusPatient;
    /** 数据账号 */
    private UserDataAccountBean userDataAccount;
    /** 机构配置 */
    private OrganizationConfig organizationConfig;

    @Data
    public static class UserDataAccountBean implements Serializable {
        private String dataAccount;
        private String dataToken;
        private String depCode;
        /** 医生在该院的姓名、科室名（绑定数据账号时登记） */
        private String name;
        private String deptName;
    }

    @Data
    public static class OrganizationConfig implements Serializable {
        /**
         * Numeric version value; isWatermark below is kept as a string, not a boolean.
         */
        private double cdsVersion;
        private String cdsIp;
        private int cdsPort;
        private String isWatermark;
    }
}
