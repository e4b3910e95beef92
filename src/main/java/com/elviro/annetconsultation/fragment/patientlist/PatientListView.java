package com.elviro.annetconsultation.fragment.patientlist;

/**
 * 患者列表视图（MVP 的 View）
 */
public interface PatientListView {
}
