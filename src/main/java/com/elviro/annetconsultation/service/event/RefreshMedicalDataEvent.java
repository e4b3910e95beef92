/*
 * Signals a refresh of panoramic record data, with an untyped payload fixed at construction.
 */
package com.elviro.annetconsultation.service.event;

/**
 * 刷新全景病历数据（RefreshMedicalData）
 */
public class RefreshMedicalDataEvent {
    private final Object data;

    public RefreshMedicalDataEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
