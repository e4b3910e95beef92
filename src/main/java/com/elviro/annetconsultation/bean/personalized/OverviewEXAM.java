/*
 * One imaging exam in the overview: modality, exam description and image description.
 */
package com.elviro.annetconsultation.bean.personalized;

import lombok.Data;

/**
 * 概览-检查（医学影像）
 */
@Data
public class OverviewEXAM {
    private String MODALITY;
    private String EXAMDESC;
    private String IMAGEDESC;
}
