/*
 * Holds the patient overview as three lists: one for record sections, one for lab results and one
 * for imaging exams.
 */
package com.elviro.annetconsultation.bean.personalized;

import java.util.List;

import lombok.Data;

/**
 * 患者概览：电子病历、检验、检查，一次只带请求的那一类。
 */
@Data
public class OverviewRoot {
    private List<OverviewEMR> EMR;
    private List<OverviewLAB> LAB;
    private List<OverviewEXAM> EXAM;
}
