/*
 * On logout, clears the user signature and power key, leaving the account type and app ID in
 * ImConfig untouched.
 */
package com.elviro.annetconsultation.tencent;

/**
 * 腾讯云会话：登出时清除登录票据
 */
public class ImSessionManager {

    private static final ImSessionManager INSTANCE = new ImSessionManager();

    public static ImSessionManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        ImConfig.userSig = null;
        ImConfig.powerKey = null;
    }
}
