/*
 * Lombok holder for one test indicator name and its result value, both strings.
 */
package com.elviro.annetconsultation.bean.critical;

import lombok.Data;

@Data
public class LabResult {
    private String testIndicatorName;
    private String resultValue;
}
