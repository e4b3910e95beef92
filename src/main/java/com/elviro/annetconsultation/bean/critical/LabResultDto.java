/*
 * Pairs one lab result with the list of bacterial culture results that belong to it.
 */
package com.elviro.annetconsultation.bean.critical;

import java.util.List;

import lombok.Data;

/**
 * 检验结果及其细菌培养结果
 */
@Data
public class LabResultDto {
    private LabResult labResult;
    private List<Bact> bacts;
}
