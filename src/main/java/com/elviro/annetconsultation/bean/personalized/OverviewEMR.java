/*
 * One titled section of the medical record in the patient overview, with its text content.
 */
package com.elviro.annetconsultation.bean.personalized;

import lombok.Data;

/**
 * 概览-电子病历
 */
@Data
public class OverviewEMR {
    private String TITLE;
    private String CONTENT;
}
