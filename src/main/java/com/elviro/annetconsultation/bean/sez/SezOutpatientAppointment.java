/*
 * One clinic session of a doctor, with booked and total counts kept as strings; for example,
 * REGCOUNT "12" with REGTOTALCOUNT "30" leaves 18 places.
 */
package com.elviro.annetconsultation.bean.sez;

import lombok.Data;

/**
 * 医生门诊排班：日期、科室、时段（上午/下午/晚上）、已挂号数/总号数
 */
@Data
public class SezOutpatientAppointment {
    private String PREPLANDATE;
    private String DEPARTMENTNAME;
    private String TIMENAME;
    private String REGCOUNT;
    private String REGTOTALCOUNT;
}
