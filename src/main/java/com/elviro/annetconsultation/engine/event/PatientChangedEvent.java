/*
 * Event with an untyped patient-change payload and a public, mutable keepPage flag; the
 * one-argument constructor delegates with keepPage set to false.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 当前患者变更，data 为 Bundle（PATIENT、isAssociated、medicalRecordBean）；keepPage 为 true 时首页不翻页。
 */
public class PatientChangedEvent {
    private final Object data;
    public boolean keepPage;

    public PatientChangedEvent(Object data) {
        this(data, false);
    }

    public PatientChangedEvent(Object data, boolean keepPage) {
        this.data = data;
        this.keepPage = keepPage;
    }

    public Object getData() {
        return data;
    }
}
