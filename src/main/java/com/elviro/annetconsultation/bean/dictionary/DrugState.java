/*
 * A serializable drug record with name, specification, class code and stock quantity; the quantity
 * is kept as text, not as a number.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

/**
 * 药品及库存；realQty "0" 为无库存
 */
@Data
public class DrugState implements Serializable {
    private String drugCode;
    private String drugName;
    private String specification;
    private String classCode;
    private String realQty;
}
