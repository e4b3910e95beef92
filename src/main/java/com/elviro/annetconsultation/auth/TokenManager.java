/*
 * Keeps one authorization token string in a process-wide singleton; it is null until setToken
 * runs, and nothing here persists it.
 */
package com.elviro.annetconsultation.auth;

/**
 * 登录应答头 Authorization 中的令牌
 */
public class TokenManager {

    private static final TokenManager INSTANCE = new TokenManager();
    private String token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public String getToken() {
        return token;
    }
}
