/*
 * One lab item in the overview, with English and Chinese names, reference range, unit, value and
 * report time, all held as strings.
 */
package com.elviro.annetconsultation.bean.personalized;

import lombok.Data;

/**
 * 概览-检验结果
 */
@Data
public class OverviewLAB {
    private String ITEMENNAME;
    private String ITEMCNNAME;
    private String REFERENCE;
    private String UNIT;
    private String VALUE;
    private String REPORTTIME;
}
