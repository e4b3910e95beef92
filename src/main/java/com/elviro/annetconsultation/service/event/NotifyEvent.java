/*
 * Carries a string command for home-page refresh and share-button visibility, fixed at
 * construction.
 */
package com.elviro.annetconsultation.service.event;

/**
 * 首页刷新、分享按钮的显示通知（ShowRefresh、HideRefresh、StopRefresh、ShowShare、HideShare）
 */
public class NotifyEvent {
    private final String data;

    public NotifyEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
