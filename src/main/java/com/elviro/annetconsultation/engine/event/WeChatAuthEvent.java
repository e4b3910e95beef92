/*
 * Immutable carrier for an authorization code, set once and read through getCode when the
 * authorization result arrives.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 微信授权结果事件，带授权 code
 */
public class WeChatAuthEvent {
    private final String code;

    public WeChatAuthEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
