/*
 * Lombok record of one critical-value push and how it was handled; every field is a string except
 * oprnTs, which is a long.
 */
package com.elviro.annetconsultation.bean.critical;

import lombok.Data;

/**
 * 危急值推送记录；hmTypeId 为空表示未处理（1 已处理，2 无需处理，3 暂不处理）
 */
@Data
public class HistoryPushRecord {
    private String id;
    private String patientLid;
    private String patientName;
    private String bedNo;
    private String visitDeptName;
    private String modifyDate;
    private String hmTypeId;
    private String hmMemo;
    private long oprnTs;
    private String oprnType;
    private String oprnStfCode;
    private String oprnStfName;
}
