/*
 * Serializable Lombok push message; pushFlag, isRead and pushTime are strings, and the message
 * carries both list fields whatever the flag says, so either list may be null.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 一条推送消息：pushFlag 0 检验检查危急值，1 医保；isRead "0" 未读
 */
@Data
public class PushBaseBean implements Serializable {
    private String patientSno;
    private String name;
    private String pushFlag;
    private String isRead;
    private String pushTime;
    private List<CriticalValueBean> criticalValues;
    private List<MedicalInsuranceBean> medicalInsurances;
}
