/*
 * Immutable event carrying a message string when the cloud signature ticket has expired.
 */
package com.elviro.annetconsultation.engine.event;

/**
 * 腾讯云票据过期事件
 */
public class UserSigExpiredEvent {
    private final String message;

    public UserSigExpiredEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
