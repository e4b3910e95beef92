/*
 * One patient booked on a given day: name, phone, card number, time segment and registration date.
 */
package com.elviro.annetconsultation.bean.sez;

import lombok.Data;

/**
 * 某天的预约患者
 */
@Data
public class SezAppointmentInfo {
    private String PATIENTNAME;
    private String PHONE;
    private String PATIENTCARDNO;
    private String TIMESEGMENTLISTNAME;
    private String REGISTERDATE;
}
