/*
 * Immutable event with a string payload fixed at construction, signalling that the VPN login has
 * completed.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * VPN 登录成功事件（"VPNLoginSuccess"），通知主页刷新数据
 */
public class VpnLoginSuccessEvent {
    private final String data;

    public VpnLoginSuccessEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
