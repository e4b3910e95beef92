/*
 * Immutable event with an untyped payload for a completed hospital binding, so receivers must cast
 * it.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 关联医院成功，data 为 NewHospitalBean
 */
public class HospitalBindEvent {
    private final Object data;

    public HospitalBindEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
