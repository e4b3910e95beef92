/*
 * A serializable diagnosis record with code and name; Lombok generates getters, setters, equals
 * and hashCode.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.Data;

/**
 * 诊断；main_flag "1" 为主诊断
 */
@Data
public class Diagnosis implements Serializable {
    private String code;
    private String name;
    private String main_flag;
}
