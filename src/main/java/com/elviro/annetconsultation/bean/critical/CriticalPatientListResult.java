/*
 * Lombok pair of a push record and a count that, being an Integer, may be null rather than 0.
 */
package com.elviro.annetconsultation.bean.critical;

import lombok.Data;

/**
 * 危急值历史查询的一行：患者最近的推送记录和未处理条数
 */
@Data
public class CriticalPatientListResult {
    private HistoryPushRecord pushRecord;
    private Integer noHandel;
}
