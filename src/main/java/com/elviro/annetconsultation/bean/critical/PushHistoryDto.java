/*
 * Holds one critical-value push record together with the lab results behind it, each carrying its
 * own cultures.
 */
package com.elviro.annetconsultation.bean.critical;

import java.util.List;

import lombok.Data;

/**
 * 患者的一条危急值：推送记录和它的检验结果
 */
@Data
public class PushHistoryDto {
    private HistoryPushRecord pushRecord;
    private List<LabResultDto> labResults;
}
