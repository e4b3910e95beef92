/*
 * Serializable Lombok holder for one item name and its content text.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 推送中的一项医保记录
 */
@Data
public class MedicalInsuranceBean implements Serializable {
    private String itemName;
    private String content;
}
