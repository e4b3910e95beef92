/*
 * Passes only when the token's text and the user id are both non-null and non-empty.
 */
package com.elviro.annetconsultation.utils;

/**
 * 登录认证检查：登录应答须带回令牌，且有用户 id
 */
public class DeviceSecurityChecker {

    public boolean check(Object token, String userId) {
        return token != null && token.toString().length() > 0 && userId != null && userId.length() > 0;
    }
}
