/*
 * A serializable record of a non-drug item, identified by code, with its name and category.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

/**
 * 非药品项目
 */
@Data
public class NonDrugInfo implements Serializable {
    private String itemCode;
    private String itemName;
    private String itemCategory;
}
