/*
 * Carries the selected-patient payload as an untyped object fixed at construction.
 */
package com.elviro.annetconsultation.service.event;

/**
 * 选中病人（数据为 Bundle：PATIENT 或 medicalRecordBean）
 */
public class PatientSelectedEvent {
    private final Object data;

    public PatientSelectedEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
