/*
 * Immutable event with an untyped payload whose value tells the receiver which action to perform.
 */
package com.elviro.annetconsultation.event.model;

/**
 * 通用事件，data 说明要做什么（如 2：重新加载通讯录）
 */
public class GenericEvent {
    private final Object data;

    public GenericEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
