/*
 * A serializable dictionary entry of code and name; the Lombok all-arguments constructor takes
 * them in field order, code first, then name.
 */
package com.elviro.annetconsultation.bean.dictionary;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 字典项：编码和名称
 */
@Data
@AllArgsConstructor
public class CodeName implements Serializable {
    private String code;
    private String name;
}
