/*
 * Immutable event with an untyped VPN connection result payload that listeners must cast before
 * use.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * VPN 连接结果事件，data 为 Boolean
 */
public class VpnConnectEvent {
    private final Object data;

    public VpnConnectEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
