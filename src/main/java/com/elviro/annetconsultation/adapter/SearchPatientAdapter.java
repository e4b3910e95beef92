/*
 * Reuses PatientAdapter unchanged for search results, only passing the patient list through.
 */
package com.elviro.annetconsultation.adapter;

import com.elviro.annetconsultation.bean.PatientBean;

import java.util.List;

/**
 * 搜索结果列表：列表样式的患者行
 */
public class SearchPatientAdapter extends PatientAdapter {

    public SearchPatientAdapter(List<PatientBean> patients) {
        super(patients);
    }
}
