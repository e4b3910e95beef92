/*
 * Serializable name and value pair for one pushed test result.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 推送中的一项检验检查结果
 */
@Data
public class CriticalValueBean implements Serializable {
    private String itemName;
    private String itemValue;
}
