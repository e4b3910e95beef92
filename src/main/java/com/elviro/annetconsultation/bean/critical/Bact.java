/*
 * Lombok holder for one bacterium name and its list of drug result strings.
 */
package com.elviro.annetconsultation.bean.critical;

import java.util.List;

import lombok.Data;

/**
 * 细菌培养结果：细菌名称和各药敏结果
 */
@Data
public class Bact {
    private String bactName;
    private List<String> drugResults;
}
